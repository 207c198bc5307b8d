/*
 * Builds an explorer/detail section for admin users. The tree comes from DataModelAccess for
 * AdminUserDataModelGenerator and is wrapped in one ExplorerTreeViewModel that serves as both view
 * model and control model. A popup controller, a user detail panel controller and an object-id
 * navigation controller are then attached. When the current SecurityManager allows editing
 * password security, the toolbar gets a "security" group with a password-policy link. That link
 * opens a dialog and, unless the user cancels, sends the chosen configuration to AdminUserServlet;
 * any ServerAccessException is shown to the user.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.admin.AdminPasswordSecurityConfigurationDialogCreator;
import com.calnolio.sarah.admin.user.AdminUserDetailPanelController;
import com.calnolio.sarah.admin.user.AdminUserPopupController;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.AdminUserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;

/**
 * Creates an {@link DefaultExplorerDetailSection} working on admin users.
 *
 */
public class ServerUserSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sc) {
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(
                config,
                new UILocaleNameSupport(sc.getName()));

        // Von dem Tree-Model eine hübsche Sichtweise bauen
        TreeDataModel userDataModel = DataModelAccess.get(AdminUserDataModelGenerator.class);
        ExplorerTreeViewModel treeModel = new ExplorerTreeViewModel(userDataModel, section.getExplorerContext());
        section.getExplorer().setFormatModel(new NodeFormatModel());
        section.getExplorer().setViewModel(treeModel);
        section.getExplorer().setControlModel(treeModel);
        section.getExplorer().setSelectionPolicy(3);
        // The popup controller receives both the section's UI context and the tree model, so it
        // must be created after treeModel exists.
        treeModel.setUserInteractionController(new AdminUserPopupController(section.getUIContext(), treeModel));

        // in der Detail-Ansicht soll diese Komponente den Benutzer anzeigen, auf dem der Focus liegt.
        section.setDetailPanelController(new AdminUserDetailPanelController());
        // Navigation is bound to the section itself, which also owns the detail panel controller
        // set just above.
        section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));


        section.setHelpID(HelpID.create("AdminUserSection"));

        // Toolbar bauen
        ExplorerDetailSectionToolBar toolBar = new ExplorerDetailSectionToolBar(section);
        // The permission is checked once, when the section is generated; a later change in
        // permissions neither adds nor removes the group.
        if (com.calnolio.permission.SecurityManager.current().canEditPasswordSecurity()) {
            ToolBarGroup newGroup = new ToolBarGroup("security");
            newGroup.add(new PasswordPolicyAction(section.getUIContext()).createHyperLink());
            toolBar.addGroup(newGroup);
        }

        // The toolbar is set only after the optional group has been added, so both branches
        // install the same toolbar object.
        section.setToolBar(toolBar);

        // Symbol und Key setzen.
        section.setSymbol(sc.getSymbol());
        section.setKey(sc.getKey());

        return section;
    }

    /**
     * User action labelled "Kennwortrichtlinie" that edits the admin password security
     * configuration through a dialog and then a server call.
     */
    private static final class PasswordPolicyAction extends AbstractUserAction {

        private PasswordPolicyAction(UIContext context) {
            super(context, UIText.DE("Kennwortrichtlinie"));
        }

        @Override
        protected void execute(ActionEvent event) {
            // The dialog result carries both the cancel flag and the edited configuration.
            AdminPasswordSecurityConfigurationDialogCreator.Result dialogResult = AdminPasswordSecurityConfigurationDialogCreator.showDialog(getUIContext());
            // On cancel, nothing is sent to the server.
            if(dialogResult.wasDialogCanceled()) {
                return;
            }

            try {
                // The servlet lookup and the update call both sit inside the try, so a
                // ServerAccessException from the update lands in the catch below.
                AdminUserServlet adminServlet = ServletAccess.get(AdminUserServlet.class);
                adminServlet.executeUpdatePasswordSecurityConfiguration(dialogResult.getPasswordSecurityConfiguration());
            }
            catch (ServerAccessException e) {
                // The error is shown to the user and the action ends there; the edited
                // configuration is not kept or retried.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }
    }
}
