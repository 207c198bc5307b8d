/*
 * Extends the workspace manager section model with two values for an app workspace: whether the
 * app update link should show, and the app's object id.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.platform_client.YouniversalAppsClientComponent;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;

public final class YouniversalAppWorkspaceManagerDPSectionModel extends SarahWorkspaceManagerDPSectionModel {

    @Override
    protected void doLoadData() throws LoadDataException {
        // Loads the base data first, then adds the two app entries.
        super.doLoadData();
        set("showAppUpdateLink", isAppUpdateAvailable());
        set("appRootOid", getAppObjectId());
    }

    private boolean isAppUpdateAvailable() {
        final YouniversalAppSectionClass appSectionClass = (YouniversalAppSectionClass) getCurrentNode().getSectionClass();
        // broken apps never offer an update
        if (appSectionClass.isBroken()) {
            return false;
        }
        final String appId = appSectionClass.appId();
        final AppDescriptor descriptor = YouniversalAppsClientComponent.instance().getAppDescriptor(appId);
        // Only the major version counts: an installed 2.x against a descriptor at 3.0 offers an
        // update, while 3.1 against 3.9 does not.
        return appSectionClass.getCurrentAppVersion().major() < descriptor.getVersion().major();
    }

    private long getAppObjectId() {
        return ((YouniversalAppSectionClass) getCurrentNode().getSectionClass()).objectId();
    }
}
