/*
 * Builds the workspace manager section: an explorer over the workspace tree data model, with a
 * visible root and a detail panel chosen per workspace. The section class must be a
 * ModelLocaleSectionClass for the name support. One ExplorerTreeViewModel over the tree data model
 * is both the sorted view's base and the control model. WorkspaceManagerDetailPanelController
 * picks the section in three steps. An app section class wins first. Otherwise the workspace's
 * delegate class name is looked up in a fixed map, with the workspace manager section as the
 * fallback. All other nodes go to the folder element controller.
 */
package com.calnolio.summa.client.sections.sectionconfiguration.sectiongenerator;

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
import com.calnolio.sarah.client.tree.TaskProjectDPSection;
import com.calnolio.sarah.client.tree.TasksOfUsersModelDPSection;
import com.calnolio.sarah.client.tree.treemanager.DirectoryStructureWorkspaceDPSection;
import com.calnolio.sarah.client.tree.treemanager.TreeDPSection;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.client.workspace.SarahWorkspaceManagerDPSection;
import com.calnolio.sarah.client.workspace.YouniversalAppWorkspaceManagerDPSection;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.List;
import java.util.Map;

import ln.base_data.permission.Permission;

/**
 * Builds the workspace manager section: the tree of the workspaces the user may access; a workspace shows the
 * section of its kind (name, symbol, description, attributes), a folder the folder section.
 */
public class WorkspaceManagerSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) throws InsufficientSectionAccessException {
        // Any other section class fails here with a ClassCastException.
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config,
                new ModelLocaleNameSupport(((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID()));
        section.setKey(sectionClass.getKey());
        section.setSymbol(sectionClass.getSymbol());

        // The data model is cast to TreeDataModel; a model of another kind fails here.
        ExplorerTreeViewModel treeViewModel = new ExplorerTreeViewModel(
                (TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class), section.getExplorerContext());
        section.setExplorerViewModel(new SortedExplorerViewModel(treeViewModel));
        section.getExplorer().setFormatModel(new NodeFormatModel());
        section.getExplorer().setControlModel(treeViewModel);
        // The root stays visible, so the top of the workspace tree can be selected.
        section.getExplorer().setRootVisible(true);
        section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
        section.setHelpID(HelpID.create("WorkspaceManagerSection"));
        section.setDetailPanelController(new WorkspaceManagerDetailPanelController());
        return section;
    }

    /**
     * A tree, a multidimensional tree, a task project and the tasks of other users show their own section (by the
     * workspace's server class), an app the app one, any other workspace the workspace manager section; folders the
     * folder section.
     */
    private static class WorkspaceManagerDetailPanelController extends FolderElementDetailPanelController {

        /**
         * Maps a workspace's delegate class name to its section. Map.of gives an immutable map and
         * throws at class load if two keys are equal. Example: a TREE workspace shows
         * DirectoryStructureWorkspaceDPSection, a MULTI_DIMENSIONAL_TREE one shows TreeDPSection.
         */
        private static final Map<String, Class<? extends DPSection>> WORKSPACE_SECTIONS = Map.of(
                SarahKeys.JavaClassNames.TREE, DirectoryStructureWorkspaceDPSection.class,
                SarahKeys.JavaClassNames.MULTI_DIMENSIONAL_TREE, TreeDPSection.class,
                SarahKeys.JavaClassNames.TASK_PROJECT_MODEL, TaskProjectDPSection.class,
                SarahKeys.JavaClassNames.TASKS_OF_USERS_MODEL, TasksOfUsersModelDPSection.class);

        @Override
        protected Permission getFolderEditingPermission(Object currentExplorerNode) {
            // Editing any folder here needs the workspace manager configuration permission,
            // whatever the node.
            return SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager;
        }

        @Override
        public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
            if (currentExplorerNode instanceof WorkspaceElementTreeDataNode) {
                WorkspaceElementTreeDataNode<?> workspace = (WorkspaceElementTreeDataNode<?>) currentExplorerNode;
                // The app test comes first, so an app workspace shows the app section whatever its
                // delegate class. A delegate class missing from the map, for example one not among
                // the four keys, falls back to SarahWorkspaceManagerDPSection.
                return workspace.getSectionClass() instanceof YouniversalAppSectionClass ? List.of(YouniversalAppWorkspaceManagerDPSection.class)
                        : List.of(WORKSPACE_SECTIONS.getOrDefault(workspace.getDelegateClass(), SarahWorkspaceManagerDPSection.class));
            }
            // Non-workspace nodes, folders among them and null, get the folder element
            // controller's choice.
            return super.getCurrentDPSectionClassList(currentExplorerNode);
        }
    }
}
