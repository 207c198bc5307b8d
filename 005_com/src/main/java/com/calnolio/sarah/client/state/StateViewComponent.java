/*
 * Shows a caption and a row of toolbar buttons for the database state, rebuilt whenever the state
 * data model changes. Each state type from the subclass whose node is in error gets its own button
 * with that node's symbol and tooltip. When none is in error, a single 16 by 16 OK button appears
 * instead. Every button runs the dialog action the subclass creates for its node.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.StateDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.state.StateFolderTreeDataNode;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import java.awt.Dimension;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * A component showing the state of the database, with a button for each state in error.
 */
public abstract class StateViewComponent extends LNPanel {

    /**
     * Obtained from DataModelAccess once and read again on each refresh.
     */
    private MapDataModel dataModel;
    private UIContainer container;
    private HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(this);
    /**
     * Kept as a field so each refresh can re-add the caption after removeAll and recolor it.
     */
    private LNLabel stateLabel = LNLabel.createCaption((Data) UIText.DE("Status der Datenbank:"));

    public StateViewComponent(UIContainer container) {
        this.container = container;
        this.dataModel = DataModelAccess.get(StateDataModelGenerator.class);
        DataModelAccess.addDataModelListener(dataModel, new DataModelRefreshListener());
        setOpaque(false);

        // Builds the first set of buttons straight away instead of waiting for a change event.
        refreshButtons();
    }

    protected abstract StateTypeInterface[] getStateKeys();

    protected abstract ShowStateDialogAction createShowStateDialogAction(@NotNull Symbol symbol, TreeDataNode node);

    protected final UIContainer getUIContainer() {
        return container;
    }

    private void refreshButtons() {
        removeAll();
        layout.addColumn(stateLabel);
        // Stays true only when no state type has a node in error; a missing node counts as not in
        // error.
        boolean ok = true;
        for (StateTypeInterface stateType : getStateKeys()) {
            StateFolderTreeDataNode node = (StateFolderTreeDataNode)dataModel.get(stateType);
            if (node != null && node.isErrorState()) {
                ok = false;
                LNButton button = LNButton.createToolbarButton(createShowStateDialogAction(node.getSymbol(), node));
                button.setToolTipText(node.getTooltipText());
                layout.addColumn(button);
            }
        }
        if (ok) {
            // Requires at least one state key: the OK button opens the dialog on the first state
            // type's node, so an empty key array throws ArrayIndexOutOfBoundsException.
            LNButton button = LNButton.createToolbarButton(createShowStateDialogAction(Symbol.OK_16, (TreeDataNode)dataModel.get(getStateKeys()[0])), new Dimension(16, 16));
            button.setToolTipText((Data) UIText.DE("Status der Datenbank: OK"));
            layout.addColumn(button);
            stateLabel.setFont(LookAndFeel.FONT_STANDARD);
            stateLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_DARK_GREY);
        } else {
            stateLabel.setFont(LookAndFeel.FONT_STANDARD);
            stateLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
        }
        this.revalidate();
        this.repaint();
    }

    private class DataModelRefreshListener implements DataModelListener {

        @Override
        public void dataModelChanged(DataModelEvent event) {
            refreshButtons();
        }

    }

}
