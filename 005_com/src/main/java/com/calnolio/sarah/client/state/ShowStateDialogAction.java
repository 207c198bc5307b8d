/*
 * Opens a dialog showing the database state as an explorer tree with a detail panel. Subclasses
 * choose which state types appear via getStateKeys. doExecute builds a section from them through
 * StateSectionGenerator, queues expansion of the whole tree and selection of the node given at
 * construction, then shows the section in a 1000 by 600 dialog without a cancel button.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.panelwidgets.DefaultExplorerDetailSectionDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.sarah.client.misc.DialogSectionClass;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for standard actions to display a database state dialog.
 */
public abstract class ShowStateDialogAction extends ClientUserAction {

    private final UIContext uiContext;
    private final XComponent component;
    /**
     * Tree node to select once the dialog opens; it is looked up in the explorer to find its path.
     */
    private final Object node;

    public ShowStateDialogAction(UIContext uiContext, @NotNull Symbol symbol, XComponent component, Object node) {
        super(uiContext, (Data) Text.NIL, symbol);
        this.uiContext = uiContext;
        this.component = component;
        this.node = node;
    }

    protected abstract StateTypeInterface[] getStateKeys();

    /**
     * Shows a dialog that allows to watch the state of the database.
     */
    @Override
    protected void doExecute(ActionEvent e) {
        final DefaultExplorerDetailSection section = createStateSection();

        section.setDetailPanelVisible(true);
        section.setDividerLocation(450);
        // Deferred with invokeLater, so expanding and selecting run on a later event-thread cycle
        // instead of before the dialog below is built. Expansion comes first so the node's path is
        // open when it is selected.
        SwingUtilities.invokeLater(() -> {
            section.getExplorer().expandPathes(new LNTreeTableExpansionController.ExpandAll());
            TreePath treePath = section.getExplorer().getTreePath(node);
            section.getExplorer().setCurrentExplorerNode(treePath, 0);
        });
        
        DefaultExplorerDetailSectionDialogCreator.newBuilder(
            uiContext.getUiContainer().getXWindow(),
            uiContext,
            (Data) UIText.DE("Status der Datenbank")
        )
            .withID(DialogBoundsConfig.Type.FlyingDatabaseState)
            .setSection(section)
            .cancelButtonHidden()
            .setPreferredSize(1000, 600)
            .createAndShow();
    }

    /**
     * Creates the section that shows the database state.
     */
    private DefaultExplorerDetailSection createStateSection() {
        // The section class uses the key "state", no symbol and -1 as its number.
        return (DefaultExplorerDetailSection) new StateSectionGenerator(getStateKeys()).generate(
                uiContext.getUiContainer().getSectionManager().getSectionGeneratorConfig(),
                new DialogSectionClass("state", UIName.DE("Status der Datenbank"), Symbol.NIL, -1L) );
    }

}
