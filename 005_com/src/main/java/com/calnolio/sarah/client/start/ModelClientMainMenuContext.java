package com.calnolio.sarah.client.start;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.SarahClientMainMenuContext;
import com.calnolio.sarah.client.misc.SarahClientWorkspaceViewModel;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/**
 * Main menu of the client: the workspaces of the database that the user may open.
 */
public class ModelClientMainMenuContext extends SarahClientMainMenuContext {

    public ModelClientMainMenuContext(UIContainer uiContainer) {
        super(uiContainer, SarahClientWorkspaceViewModel.getOrCreateActivatedSarahClientWorkspaceViewModel(
                (TreeDataModel) DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class)));
    }

    /**
     * The key of the welcome workspace's section class.
     */
    protected String getDefaultSectionKey() {
        return "welcomeSection";
    }
}
