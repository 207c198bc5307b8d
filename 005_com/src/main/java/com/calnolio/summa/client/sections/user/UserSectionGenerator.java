/*
 * Builds the users section as an explorer with a detail panel. One tree view model, made from the
 * data model that DataModelAccess returns for UserDataModelGenerator, is wrapped by a sorting view
 * model, drives the explorer's controls and carries the user popup controller; navigation goes by
 * object ID. The nested controller picks the detail sections from the selected node's delegate
 * class and leaves every other node to the folder controller, which it also gives the permission
 * that folder editing needs. The section class handed to generate must be a
 * ModelLocaleSectionClass, or the cast throws ClassCastException.
 */
package com.calnolio.summa.client.sections.user;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.ModelLocaleSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleNameSupport;
import com.calnolio.sarah.client.sections.folder.FolderElementDetailPanelController;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.client.user.UserGeneralDPSection;
import com.calnolio.sarah.client.user.UserOverviewDPSection;
import com.calnolio.sarah.client.user.UserPopupController;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.user.shared.misc.UserPermissions;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.permission.Permission;

/**
 * Builds the section of the users and user groups workspace: the user tree of the user data model with the user
 * popup controller; the user folders show the folder section.
 */
public class UserSectionGenerator implements SectionGenerator {

    /**
     * Creates a new section on each call and wires it in an order that matters: the section exists
     * first, because the tree view model needs its explorer context, and the same tree view model
     * then feeds the sorted view model, the control model and the popup controller.
     */
    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) throws InsufficientSectionAccessException {
        // The name support is tied to the workspace element OID of the section class; any other
        // SectionClass type fails here with ClassCastException.
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config,
                new ModelLocaleNameSupport(((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID()));
        section.setKey(sectionClass.getKey());
        section.setSymbol(sectionClass.getSymbol());

        // The unsorted model is kept in a local because the explorer and the popup controller
        // below must use this same instance, not the sorted wrapper.
        ExplorerTreeViewModel treeViewModel = new ExplorerTreeViewModel(DataModelAccess.get(UserDataModelGenerator.class), section.getExplorerContext());
        section.setExplorerViewModel(new SortedExplorerViewModel(treeViewModel));
        section.getExplorer().setFormatModel(new NodeFormatModel());
        section.getExplorer().setControlModel(treeViewModel);
        // Keeps the root node shown, so the root node itself can be selected and given detail
        // sections.
        section.getExplorer().setRootVisible(true);
        treeViewModel.setUserInteractionController(new UserPopupController(section.getUIContext(), treeViewModel));
        // Navigation by object ID is resolved against this section.
        section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
        section.setHelpID(HelpID.create("UserSection"));
        // Each section gets its own controller instance; the controller keeps no state of its own.
        section.setDetailPanelController(new UserDetailPanelController());
        return section;
    }

    /**
     * The root shows the users overview, a user the user's properties; the folders show the folder section, read only
     * without the users workspace permission.
     */
    private static class UserDetailPanelController extends FolderElementDetailPanelController {

        /**
         * Called with the selected node and returns the detail section classes to show for it; the
         * two user delegate classes are checked before the folder rules of the superclass.
         */
        @Override
        public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
            // Any node that is not an IdentifiableView gets a null delegate class; the
            // constant-first equals below then fails both checks, so such nodes fall through to
            // the superclass.
            String delegateClass = currentExplorerNode instanceof IdentifiableView
                    ? ((IdentifiableView) currentExplorerNode).getDelegateClass() : null;
            if ("com.calnolio.user.database.model.UserModel".equals(delegateClass)) {
                // Copies into an ArrayList, so the caller gets a list it can change; List.of alone
                // would throw on any change.
                return new ArrayList<>(List.of(UserOverviewDPSection.class));
            }
            if ("com.calnolio.user.database.model.User".equals(delegateClass)) {
                return new ArrayList<>(List.of(UserGeneralDPSection.class));
            }
            // Folders and all other nodes get whatever the folder controller chooses.
            return super.getCurrentDPSectionClassList(currentExplorerNode);
        }

        /**
         * Asked per node; the answer does not depend on which node it is.
         */
        @Override
        protected Permission getFolderEditingPermission(Object currentExplorerNode) {
            // Checks the current security manager at each call: null when the user may edit the
            // users and user groups workspace, otherwise the users-workspace permission. A change
            // of rights therefore shows on the next node without rebuilding the section.
            return com.calnolio.permission.SecurityManager.current().canEditUserAndUserGroupsWorkspace()
                    ? null : UserPermissions.ServerPermissions.WorkspaceUsersPermission;
        }
    }
}
