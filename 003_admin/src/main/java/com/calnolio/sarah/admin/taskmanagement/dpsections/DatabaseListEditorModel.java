/*
 * Adapts a list of model keys, held in a panel model, to a list editor whose cells show database
 * tree nodes. Reads turn each stored key back into the first node of the databases tree whose
 * displayed name equals the key's string. Writes, inserts and the duplicate check turn an incoming
 * node into a key built from its name data. Values that reach the underlying list through these
 * methods are therefore keys, while the editor works with nodes.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.DatabasesDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

/**
 * List editor model to select a database
 */
public class DatabaseListEditorModel extends SimplePanelModelListEditorModel {

    public DatabaseListEditorModel(PanelModel panelModel, String modelKey, LNCellFormat masterColumnFormat) {
        super(panelModel, modelKey, UIText.DE("Datenbank"), masterColumnFormat);
    }

    /**
     * Get value. Search through the data model using the model key string
     */
    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        // The parent model returns the stored entry for the cell, and the cast assumes that entry
        // is a ModelKey.
        final ModelKey modelKey = (ModelKey) super.getValue(rowIndex, columnIndex);
        TreeDataModel treeDataModel = DataModelAccess.get(DatabasesDataModelGenerator.class);
        // Walks the whole databases tree and yields only nodes whose name data, formatted as
        // display text, equals the key's string.
        IteratorUtil.FilterIterator<TreeDataNode> treeIterator
                = new IteratorUtil.FilterIterator<TreeDataNode>(IteratorUtil.getTreeIterator(treeDataModel)) {
                    @Override
                    public boolean accept(TreeDataNode element) {
                        return Util.equals(DisplayDataFormatContextManager.toDisplayString((Data) element.getNameData()),
                                modelKey.toString());
                    }
                };
        // return the first database that matches
        if (treeIterator.hasNext()) {
            return treeIterator.next();
        } else {
            // No node in the tree has a matching name, for example after that database was
            // removed, so the cell shows null.
            return null;
        }
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object aValue) {
        try {
            // Stores a key built from the node's name rather than the node itself. A
            // WrongCharacterException from building the key is rethrown unchecked.
            super.setValue(rowIndex, columnIndex, new ModelKey((Name) ((TreeDataNode) aValue).getNameData()));
        } catch (WrongCharacterException e) {
            throw new IllegalStateException("snh", e);
        }
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object aValue) {
        try {
            // Refuses a node whose name key is already in the list, so each database can be added
            // only once. The check relies on ModelKey equality.
            return !getList().contains(new ModelKey((Name) ((TreeDataNode) aValue).getNameData()));
        } catch (WrongCharacterException e) {
            throw new IllegalStateException("snh", e);
        }
    }

    @Override
    public void insertRow(int index, Object aValue) {
        try {
            // Inserts the node's key, not the node, so the list stays in the form that getValue
            // expects.
            super.insertRow(index, new ModelKey((Name) ((TreeDataNode) aValue).getNameData()));
        } catch (WrongCharacterException e) {
            throw new IllegalStateException("snh", e);
        }
    }
}
