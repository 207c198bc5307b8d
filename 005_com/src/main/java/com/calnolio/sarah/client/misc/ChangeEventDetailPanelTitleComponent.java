/*
 * Adds a change-history toolbar button to a detail panel's title area and opens the change-event
 * dialog for the current explorer node when it is clicked. Construction, activate and refresh each
 * re-read the context's current explorer node into the node field. They show the button only when
 * that node is a TreeDataNode with the change-event protocol enabled. showDialog then works on the
 * node stored by the latest of these updates.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/**
 * Detail panel title component for opening the detail view on the history of changes.
 */
public class ChangeEventDetailPanelTitleComponent extends InnerFormPanel implements DetailPanelTitleComponent {
    private final LNButton changeHistoryButton;
    private final DetailPanelContext context;
    private TreeDataNode node;

    public ChangeEventDetailPanelTitleComponent(DetailPanelContext context) {
        this.changeHistoryButton = LNButton.createToolbarButton(Text.NIL, Symbol.CHANGEHISTORY_16, UIText.DE("Änderungsprotokoll"));
        this.context = context;

        // The listener is attached only to changeHistoryButton, so the else branch throws for any
        // other event source.
        final ActionListener listener = e -> {
            if (e.getSource() == changeHistoryButton) {
                showDialog();
            } else {
                throw new IllegalStateException("snh: unknown component");
            }
        };
        changeHistoryButton.addActionListener(listener);
        addButtonToToolbar();

        // This also sets node before any click can happen, since showDialog reads it.
        updateButtonVisibility();
    }

    @Override
    public String getSortKey() {
        return "ChangeEventDetailPanelTitleComponentSortKey";
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    @Override
    public void activate() {
        // The panel is shown first and the button then recomputed, because the current explorer
        // node may have changed while the panel was hidden.
        this.setVisible(true);
        updateButtonVisibility();
    }

    @Override
    public void deactivate() {
        // Deactivation hides the whole component, while activate shows it again and recomputes
        // the button's visibility.
        this.setVisible(false);
    }

    @Override
    public void refresh() {
        updateButtonVisibility();
    }

    @Override
    public void usabilityChanged(boolean usable) {
        // unsupported
    }

    /**
     * Override this method if another dialog should be used.
     */
    protected void showDialog() {
        // The default passes the same stored node to both the editor and the dialog; subclasses
        // can open a different editor or dialog instead.
        final ChangeEventEditor editor = new ChangeEventEditor(node);

        ChangeEventDialogCreator.showDialog(editor, node, context);
    }

    protected DetailPanelContext getContext() {
        return context;
    }

    public TreeDataNode getTreeDataNode() {
        return node;
    }

    private void updateButtonVisibility() {
        final Object currentExplorerNode = context.getCurrentExplorerNode();
        // Anything that is not a TreeDataNode, including null, is stored as null.
        this.node = currentExplorerNode instanceof TreeDataNode ? (TreeDataNode) currentExplorerNode : null;

        final boolean visible;

        // Without a node the button is hidden, so showDialog is not reached through it.
        if (node == null) {
            visible = false;
        } else {
            visible = node.isShowChangeEventProtocolEnabled();
        }

        this.changeHistoryButton.setVisible(visible);
    }

    private void addButtonToToolbar() {
        // The toolbar layout belongs to this panel, and the button is its one column.
        final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(this);
        layout.addColumn(this.changeHistoryButton);
    }
}
