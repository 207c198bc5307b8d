/*
 * Builds the attributes workspace's section: an explorer over the attribute tree with a visible
 * root, and a detail panel chosen by node type. The section class must be a
 * ModelLocaleSectionClass, whose workspace element OID drives the name support. One
 * ExplorerTreeViewModel over the attribute tree data model is both the sorted view's base and the
 * control model. It also carries the attribute popup controller. AttributeDetailPanelController
 * shows the attribute section for attribute nodes and leaves every other node to the folder
 * element controller, with folder edits guarded by the attribute modify permission.
 */
package com.calnolio.summa.client.sections.accountview.sectiongenerator;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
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
import com.calnolio.sarah.client.sections.attribute.AttributeDPSection;
import com.calnolio.sarah.client.sections.attribute.AttributePopupController;
import com.calnolio.sarah.client.sections.attribute.AttributeToolbar;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleNameSupport;
import com.calnolio.sarah.client.sections.folder.FolderElementDetailPanelController;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.List;

import ln.base_data.permission.Permission;

/**
 * Builds the attribute section of the attributes workspace: the attribute tree of the attribute data model, with
 * the attribute popup controller and tool bar; an attribute shows the attribute section, a folder the folder section.
 */
public class AttributeModelSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) throws InsufficientSectionAccessException {
        // Any other section class fails here with a ClassCastException, before any part of the
        // section is built.
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config,
                new ModelLocaleNameSupport(((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID()));
        section.setKey(sectionClass.getKey());
        section.setSymbol(sectionClass.getSymbol());

        // The whole attribute data model is fetched; only its attribute tree is shown.
        AttributeDataModel dataModel = DataModelAccess.get(AttributeDataModelGenerator.class);
        ExplorerTreeViewModel treeViewModel = new ExplorerTreeViewModel(dataModel.getAttributeTreeDataModel(), section.getExplorerContext());
        section.setExplorerViewModel(new SortedExplorerViewModel(treeViewModel));
        section.getExplorer().setFormatModel(new NodeFormatModel());
        section.getExplorer().setControlModel(treeViewModel);
        // The root stays visible, so the top of the attribute tree can be selected like any node.
        section.getExplorer().setRootVisible(true);
        // The popup controller gets the section's UI context, in addition to the view model it
        // acts on.
        treeViewModel.setUserInteractionController(new AttributePopupController(treeViewModel, section.getUIContext()));
        section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
        section.setHelpID(HelpID.create("AttributeSection"));
        section.setToolBar(new AttributeToolbar(section));
        section.setDetailPanelController(new AttributeDetailPanelController());
        return section;
    }

    /** An attribute shows its attribute section; folders show the folder section, edited with the attribute permission. */
    private static class AttributeDetailPanelController extends FolderElementDetailPanelController {

        @Override
        protected Permission getFolderEditingPermission(Object currentExplorerNode) {
            // The same permission holds for every folder; the node is not looked at.
            return SarahPermissions.AttributePermissions.ModifyAttributes;
        }

        @Override
        public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
            // A null node fails the instanceof test and goes to the folder controller, as does any
            // node that is not an AttributeNode.
            if (currentExplorerNode instanceof AttributeNode) {
                // The list holds just the attribute section and cannot be changed.
                return List.of(AttributeDPSection.class);
            }
            return super.getCurrentDPSectionClassList(currentExplorerNode);
        }
    }
}
