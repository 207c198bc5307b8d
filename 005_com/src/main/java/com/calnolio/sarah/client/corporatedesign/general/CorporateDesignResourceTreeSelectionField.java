/*
 * Provides a tree selection field over the corporate design tree data model, with a per-use config
 * deciding which nodes may be picked. Each init overload builds a fresh sorted view of that tree
 * model and installs a popup size controller. The second overload also ties the selection to a
 * property of a detail section model, while the first leaves it unbound for use as a table cell
 * editor. Selection checks run through the inner model, which turns the chosen tree path into a
 * node and hands it to the config.
 */
package com.calnolio.sarah.client.corporatedesign.general;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

public class CorporateDesignResourceTreeSelectionField extends TreeSelectionField {

    /**
     * Fetched once per instance when the field is created; both overloads wrap it in a new view
     * model.
     */
    private final TreeDataModel treeDataModel = (TreeDataModel) DataModelAccess.get(CorporateDesignDataModelGenerator.class);

    public void initTreeSelectionField(final CorporateDesignResourceTreeSelectionFieldConfig treeSelectionFieldConfig) {
        TreeViewModel viewModel = new TreeViewModel(this.treeDataModel);
        // Both overloads use the same popup size key, so every instance uses the same view config
        // entry for its popup size.
        this.setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeCorporateDesign",
                this.getUIScaleContext()));
        // Passes no control model and true for spanWidthOnEmptyTable.
        this.setTreeSelectionFieldModel(new ConfigTreeSelectionFieldModel(new SortedLNTreeTableModel(viewModel), new NodeFormatModel(), null,
                true, treeSelectionFieldConfig));
    }

    public void initTreeSelectionField(final DPSectionModel dpSectionModel, final String propertyName,
            final CorporateDesignResourceTreeSelectionFieldConfig treeSelectionFieldConfig) {
        TreeViewModel viewModel = new TreeViewModel(this.treeDataModel);
        this.setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeCorporateDesign",
                this.getUIScaleContext()));
        DefaultTreeSelectionFieldModel model = new ConfigTreeSelectionFieldModel(new SortedLNTreeTableModel(viewModel), new NodeFormatModel(),
                null, true, treeSelectionFieldConfig);
        // Selecting a node writes it to propertyName in the section model; this is the only
        // difference from the first overload.
        model.setObjectSelectionDelegate(dpSectionModel, propertyName);
        this.setTreeSelectionFieldModel(model);
    }

    /**
     * Installs the config's checkSelection as the selection validator for every path the user
     * picks.
     */
    private class ConfigTreeSelectionFieldModel extends DefaultTreeSelectionFieldModel {

        public ConfigTreeSelectionFieldModel(LNTreeTableModel treeTableModel, LNTreeTableFormatModel tableFormatModel,
                LNTreeTableControlModel tableControlModel, boolean spanWidthOnEmptyTable,
                CorporateDesignResourceTreeSelectionFieldConfig treeSelectionFieldConfig) {
            super(treeTableModel, tableFormatModel, tableControlModel, spanWidthOnEmptyTable);

            this.setSelectionValidator((treePath) -> {
                // Each object in the tree must be a TreeDataNode, or this cast throws a
                // ClassCastException.
                TreeDataNode node = (TreeDataNode) toObject(treePath);
                treeSelectionFieldConfig.checkSelection(node);
            });
        }
    }
}
