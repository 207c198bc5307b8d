/*
 * Workspace manager detail section for app workspaces that adds an update-app hyperlink row to the
 * general panel and names its own section model class.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.sarah.client.tree.WorkspaceGeneralPanel;

public final class YouniversalAppWorkspaceManagerDPSection extends SarahWorkspaceManagerDPSection {

    @Override
    public void initDPSection() {
        generalPanel.initDPSection(model, context, WorkspaceGeneralPanel.ComponentRow.TYPE, WorkspaceGeneralPanel.ComponentRow.NAME, WorkspaceGeneralPanel.ComponentRow.UPDATE_APP_HYPERLINK);
        dpSectionTabManager.initDPSection(this);
    }

    @Override
    public Class getDPSectionModelClass() {
        return YouniversalAppWorkspaceManagerDPSectionModel.class;
    }
}
