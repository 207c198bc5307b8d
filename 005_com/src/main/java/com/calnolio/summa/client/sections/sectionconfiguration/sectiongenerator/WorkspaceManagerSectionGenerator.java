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
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.client.workspace.SarahWorkspaceManagerDPSection;
import com.calnolio.sarah.client.workspace.YouniversalAppWorkspaceManagerDPSection;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.List;

import ln.base_data.permission.Permission;

/**
 * Builds the workspace manager section: the tree of the workspaces the user may access; a workspace shows its
 * workspace manager section (name, symbol, description, attributes), a folder the folder section.
 */
public class WorkspaceManagerSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) throws InsufficientSectionAccessException {
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config,
                new ModelLocaleNameSupport(((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID()));
        section.setKey(sectionClass.getKey());
        section.setSymbol(sectionClass.getSymbol());

        ExplorerTreeViewModel treeViewModel = new ExplorerTreeViewModel(
                (TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class), section.getExplorerContext());
        section.setExplorerViewModel(new SortedExplorerViewModel(treeViewModel));
        section.getExplorer().setFormatModel(new NodeFormatModel());
        section.getExplorer().setControlModel(treeViewModel);
        section.getExplorer().setRootVisible(true);
        section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
        section.setHelpID(HelpID.create("WorkspaceManagerSection"));
        section.setDetailPanelController(new WorkspaceManagerDetailPanelController());
        return section;
    }

    /** A workspace shows the workspace manager section (the app one for an app); folders the folder section. */
    private static class WorkspaceManagerDetailPanelController extends FolderElementDetailPanelController {

        @Override
        protected Permission getFolderEditingPermission(Object currentExplorerNode) {
            return SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager;
        }

        @Override
        public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
            if (currentExplorerNode instanceof WorkspaceElementTreeDataNode) {
                return ((WorkspaceElementTreeDataNode<?>) currentExplorerNode).getSectionClass() instanceof YouniversalAppSectionClass
                        ? List.of(YouniversalAppWorkspaceManagerDPSection.class) : List.of(SarahWorkspaceManagerDPSection.class);
            }
            return super.getCurrentDPSectionClassList(currentExplorerNode);
        }
    }
}
