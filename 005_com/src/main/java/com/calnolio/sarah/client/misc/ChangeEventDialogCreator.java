/*
 * Builds and shows a simple dialog holding an object header, the ChangeEventEditor's history table
 * and an OK button. The constructor creates the panels and wires the layout. showDialog hands the
 * content to DialogBuilder, which calls activateAndRun at show time so the editor is activated
 * before the dialog appears. OK deactivates the editor and commits the dialog, which closes it.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Creator for opening a generic dialog to display the change events.
 */
public final class ChangeEventDialogCreator {

    private final LNPanel contentPanel;
    private final FormPanel formPanel;
    private final ChangeEventEditor editor;
    private final ObjectPanel objectPanel;
    private final LNButton okButton;

    public static void showDialog(ChangeEventEditor editor, TreeDataNode node, UIContext context) {
        final ChangeEventDialogCreator dialogCreator = new ChangeEventDialogCreator(context, editor, node);
        DialogBuilder.forSimple(context)
                .owner(context.getXWindow())
                .title(UIText.DE("Änderungsprotokoll"))
                .content(dialogCreator.contentPanel)
                .onShow(dialogCreator::activateAndRun)
                .defaultButton(dialogCreator.okButton)
                .create()
                .show();
    }

    private ChangeEventDialogCreator(UIContext context, ChangeEventEditor editor, TreeDataNode node) {
        // On each UI scale change the editor keeps its maximum width while its maximum height is
        // capped at 500 scaled units, so the table stops growing at that height on larger scales.
        contentPanel = new LNPanel() {
            @Override
            public void uiScaleContextChanged(UIScaleContext uiScaleContext) {
                super.uiScaleContextChanged(uiScaleContext);
                editor.setMaximumSize(new Dimension(editor.getMaximumSize().width, uiScaleContext.scaleValue(500)));
            }
        };
        formPanel = new FormPanel(UIText.DE("Änderungsprotokoll"), true);
        okButton = new LNButton(UIText.DE("OK"));
        this.editor = editor;

        // eventually a LinkTreeDataNode could be passed here
        final TreeDataNode displayNode = node instanceof LinkTreeDataNode ? ((LinkTreeDataNode) node).getOwner() : node;
        objectPanel = new ObjectPanel(UIText.DE("Objekt"), displayNode);

        // initLayout needs every field assigned above, so it runs last.
        initLayout(context);
    }

    @SuppressWarnings("SameParameterValue")
    private void activateAndRun(@NotNull Runnable doShow) {
        editor.activate();
        doShow.run();
    }

    private void initLayout(UIContext context) {
        // the OK button deactivates the editor and closes the dialog
        okButton.addActionListener(l -> {
            // The editor is deactivated before commit closes the dialog that contains it.
            editor.deactivate();
            LNSwingUtilities.getXDialogAncestor(contentPanel).commit();
        });
        okButton.setDefaultCapable(true);

        // setContext also loads the report, so the server call happens here, before the dialog is
        // shown.
        editor.setContext(context);

        objectPanel.init();

        // display only
        formPanel.setUsable(false);
        // The editor is the only cell of the form panel and is marked to take all spare width and
        // height.
        formPanel.add(0,0, editor, FormAlignment.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(editor);
        formPanel.addRowToFillIfSpaceAvailable(editor);

        final FormLayout layout = FormLayout.createDefault(contentPanel);
        layout.add(0, 0, objectPanel, FormAlignment.HORIZONTAL_FILL);
        layout.add(0, 1, formPanel, FormAlignment.BOTH_FILL);
        layout.add(0, 2, okButton, FormAlignment.EAST);
        // The form panel is the row and column that grows with the dialog and the one allowed to
        // shrink when space runs short.
        layout.addRowToFillIfSpaceAvailable(formPanel);
        layout.addColumnToFillIfSpaceAvailable(formPanel);
        layout.setColumnToCrunchIfNecessary(formPanel, 20);
        layout.setRowToCrunchIfNecessary(formPanel, 50);
    }
}
