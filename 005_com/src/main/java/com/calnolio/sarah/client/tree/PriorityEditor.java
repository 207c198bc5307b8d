/*
 * Shows three radio buttons in one horizontal row and binds them to the "priority" property of a
 * panel model, where each button stands for a fixed byte value. The buttons reflect and change the
 * model only after setModelAndKey has been called. setUsable changes all three buttons together,
 * so isUsable can check just one of them.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * A panel to select a priority through radio buttons.
 */
public class PriorityEditor extends JComponent implements Usable, SwingXComponent {

    private LNRadioButton normalButton;
    private LNRadioButton highButton;
    private LNRadioButton veryHighButton;

    public PriorityEditor() {
        normalButton = new LNRadioButton(UIText.DE("normal"));
        highButton = new LNRadioButton(UIText.DE("hoch"));
        veryHighButton = new LNRadioButton(UIText.DE("sehr hoch"));

        initLayout();
    }

    /**
     * Sets the model and key for this editor.
     * @param panelModel model
     * @param key not used; the buttons are always bound to the "priority" property of the model
     */
    public void setModelAndKey(PanelModel panelModel, String key) {
        // Each radio model pairs the property with one value: 10, 20 and 30 for the first, second
        // and third button.
        normalButton.setModel(new PanelRadioButtonModel(panelModel, "priority", (byte)10));
        highButton.setModel(new PanelRadioButtonModel(panelModel, "priority", (byte)20));
        veryHighButton.setModel(new PanelRadioButtonModel(panelModel, "priority", (byte)30));

        // The group lets only one of the three buttons be selected at a time. Each call creates a
        // fresh group.
        ButtonGroup priorityGroup = new ButtonGroup();
        priorityGroup.add(normalButton);
        priorityGroup.add(highButton);
        priorityGroup.add(veryHighButton);
    }

    public void setUsable(boolean usable) {
        normalButton.setUsable(usable);
        highButton.setUsable(usable);
        veryHighButton.setUsable(usable);
    }

    @Override
    public boolean isUsable() {
        // Reading only the first button is enough, because setUsable always gives all three the
        // same state.
        return normalButton.isUsable();
    }

    @Override
    public boolean isFocusable() {
        // An unusable editor cannot take focus, whatever the superclass allows.
        return isUsable() && super.isFocusable();
    }

    private void initLayout() {
        setOpaque(false);

        // The layout is attached to this component, and the buttons are added as columns in
        // display order.
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForRadioButtons(this);
        layout.addColumn(normalButton);
        layout.addColumn(highButton);
        layout.addColumn(veryHighButton);
    }
}
