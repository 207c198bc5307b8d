/*
 * Supplies the admin client's main menu with a context built from the UI container in the
 * generator config.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.mainmenu.MainMenuContext;
import com.calnolio.lisa.widgets.mainmenu.MainMenuSectionGenerator;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.SarahClientMainMenuContext;
import com.calnolio.sarah.client.misc.SarahClientWorkspaceViewModel;
import com.calnolio.sarah.shared.communication.datamodel.SarahSectionClassDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/**
 * Main menu section generator for the admin client, built on the admin client workspace view model.
 */
public class SarahAdminClientMainMenuSectionGenerator extends MainMenuSectionGenerator {

    /**
     * Builds the admin client workspace view model from the section-class tree data model, and
     * defines the main menu's help ID and default section key.
     */
    private static class AdminClientMainMenuContext extends SarahClientMainMenuContext {

        AdminClientMainMenuContext(UIContainer uiContainer) {
            super(uiContainer, SarahClientWorkspaceViewModel.createAdminClientWorkspaceViewModel(
                    DataModelAccess.get(SarahSectionClassDataModelGenerator.class)));
        }

        public HelpID getHelpID() {
            return HelpID.create("howtouse.mainmenu.adminclient");
        }

        protected String getDefaultSectionKey() {
            return "server_node";
        }
    }

    /**
     * A new context, with its own workspace view model, is created on each call.
     */
    protected MainMenuContext createMainMenuContext(SectionGeneratorConfig config) {
        return new AdminClientMainMenuContext(config.getUiContainer());
    }
}
