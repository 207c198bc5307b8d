/*
 * Holds the section generators of this client; the one shown builds a tree section over the
 * multidimensional tree data model. It reads the tree OID from the section class, fetches the
 * model for it, and wires one ExplorerTreeViewModel into the explorer as its sorted view, its
 * control model and the holder of the popup controller. The detail panel controller and the tool
 * bar come from the inherited TreeSectionGenerator methods, given the same tree OID and data model
 * parameters.
 */
package com.calnolio.summa.client.misc;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleNameSupport;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.client.tree.TreeSectionPopupController;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.MultidimensionalTreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.DimensionsDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.MultidimensionalTreeSectionClass;

/**
 * The section generators that the database's section classes name under this class.
 */
public class SectionGenerators {

    /**
     * Requires a MultidimensionalTreeSectionClass: its tree comes from the multidimensional tree data model, for the
     * dimension elements chosen (none at first: the tree's own root).
     */
    public static class MultidimensionalTreeSectionGenerator extends com.calnolio.sarah.client.misc.SectionGenerators.TreeSectionGenerator {

        @Override
        public Section generate(SectionGeneratorConfig config, SectionClass sc) {
            // Any other section class fails here with a ClassCastException.
            long treeOID = ((MultidimensionalTreeSectionClass) sc).getTreeOID();
            DimensionsDataModelGeneratorParameter dmgParams = new DimensionsDataModelGeneratorParameter(MultidimensionalTreeDMG.class, treeOID);
            // A null model stops the build with an IllegalStateException that names the section
            // class and the tree OID.
            TreeDataModel model = (TreeDataModel) DataModelAccess.get(MultidimensionalTreeDMG.class, dmgParams);
            if (model == null) {
                throw new IllegalStateException("SNH: TreeDataModel is null. SectionClass Name: " + sc + " TreeOID: " + treeOID);
            }
            // Names follow the model locale of this tree.
            DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config, true, true, new ModelLocaleNameSupport(treeOID));
            section.setKey(sc.getKey());
            section.setSymbol(sc.getSymbol());
            // The same view model serves as sorted view base, control model and popup host, so all
            // three act on one model.
            ExplorerTreeViewModel tMode = new ExplorerTreeViewModel(model, section.getExplorerContext());
            section.getExplorer().setFormatModel(new NodeFormatModel());
            section.getExplorer().setViewModel(new SortedExplorerViewModel(tMode));
            section.getExplorer().setControlModel(tMode);
            section.setDetailPanelController(createDetailPanelController(treeOID));
            section.setHelpID(HelpID.create("TreeSection"));
            section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
            // Gets the same data model generator class and parameters as the model fetched above,
            // so the tool bar works on that model.
            section.setToolBar(createToolBar(section, MultidimensionalTreeDMG.class, dmgParams));
            tMode.setUserInteractionController(new TreeSectionPopupController(tMode, section.getExplorerContext(), treeOID));
            return section;
        }
    }
}
