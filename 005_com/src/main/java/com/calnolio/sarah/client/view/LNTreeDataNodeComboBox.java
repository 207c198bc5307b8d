/*
 * A combo box that draws tree data nodes in its list with an icon made from the node's symbol and
 * the node's text. Other values are shown as their plain text, and null as empty text. Both
 * constructors install the same renderer, so the default box and the model-backed box look alike.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.combobox.LNComboBox;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.IconService;

public class LNTreeDataNodeComboBox extends LNComboBox {

    protected ListCellRenderer viewRenderer = new DefaultListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass call applies the selection and focus colours and clears any icon left
            // from an earlier cell, because the same label component is reused for every row.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value == null) {
                setText("");
            } else if (!(value instanceof TreeDataNode)) {
                setText(value.toString());
            } else {
                TreeDataNode node = (TreeDataNode) value;
                // Only tree nodes get an icon; the node's symbol is turned into an icon through
                // the shared icon service on every paint.
                setIcon(IconService.get().createIcon(node.getSymbol()));
                setText(node.toString());
            }
            return this;
        }
    };

    /**
     * Konstuktor
     */
    public LNTreeDataNodeComboBox() {
        super();
        setRenderer(viewRenderer);
    }
    
    /**
     * Konstuktor
     * 
     * @param model ComboBoxModel
     */
    public LNTreeDataNodeComboBox(LNComboBoxModel model) {
        super(model);
        setRenderer(viewRenderer);
    }

}
