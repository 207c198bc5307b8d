/*
 * Builds an OK/Cancel dialog with a single name field that creates a user folder below a given
 * folder node on the server. showDialog constructs the creator, which lays out a type headline and
 * the name field, and createDialogBuilder registers createFolder as the commit handler.
 * createFolder converts the field text to a Name and runs the servlet call through the please-wait
 * helper. closeDialog is run only when that call succeeds; failures are shown either as a server
 * access message or in a general exception dialog.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;

import java.awt.Dimension;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.ScrollPaneConstants;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_util.ThrowableUtil;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Controller class of the new user folder dialog.
 */
public class NewFolderDialogCreator {

    private final UIContext context;
    private final FolderTreeDataNode folderNode;

    /**
     * Its text becomes the folder name on commit, and it receives focus when the dialog opens.
     */
    private final StringField nameField = new StringField();

    @SuppressWarnings("serial")
    private final FormPanel formPanel = new FormPanel(true) {
        // Adds 10 pixels to the computed preferred height, so 150 px becomes 160 px.
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.height += 10;
            return d;
        }
    };

    /**
     * Instances are made only through showDialog, which passes them straight to the dialog
     * builder.
     */
    private NewFolderDialogCreator(UIContext context, FolderTreeDataNode folderNode) {
        this.context = context;
        this.folderNode = folderNode;
        buildLayout();
    }

    /**
     * Row 0 shows the fixed type headline and row 1 the editable name, both inside a scroll pane
     * that shows its vertical bar only when needed.
     */
    private void buildLayout() {
        InnerFormPanel embeddedPanel = new InnerFormPanel();
        LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(embeddedPanel);
        FormLayout layout = FormLayout.createEmbeddedDefault(embeddedPanel);
        scrollPane
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
        layout.add(1, 0, LNLabel.createOuterHeadline(UIText.DE("Ordner")),
                FormAlignment.HORIZONTAL_FILL);
        layout.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST);
        layout.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
        formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);

    }

    public static void showDialog(UIContext context, FolderTreeDataNode folderNode) {
        NewFolderDialogCreator newFolderDialogCreator = new NewFolderDialogCreator(context,
                folderNode);
        XOKCancelDialog newFolderDialog = createDialogBuilder(context, newFolderDialogCreator).create();
        newFolderDialog.show();
    }

    private void onShow(Runnable closeDialog) {
        closeDialog.run();
    }

    /**
     * Commit handler: the Name is built from the raw field text before the server call, and the
     * dialog closes only after the call completes.
     */
    private void createFolder(Runnable closeDialog) {
        try {
            Name name = Name.valueOf(nameField.getStringValue());

            // Captures name and folderNode so the please-wait helper can run the servlet call for
            // the parent folder's object ID.
            Callable<Void> callable = () -> {
                AdminFolderServlet servlet = ServletAccess.get(AdminFolderServlet.class);
                servlet.executeCreateUserFolder(name, folderNode.getObjectID());
                return null;
            };

            PleaseWaitFactory.showIfNecessary(context, UIText
                    .textDE("Der Ordner '%1' wird angelegt...").param("%1", name).build(), callable);
            closeDialog.run();
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so the cause, not the wrapper, decides which error
            // display is used.
            Throwable cause = ThrowableUtil.getCause(e);
            if (cause instanceof ServerAccessException) {
                ServerAccessUIUtil.showErrorMessage(context, (ServerAccessException) cause);
            } else {
                LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Ordner anlegen"))
                        .withMessage(LNException.getMessageDataFrom(cause)).withThrowable(cause).show();
            }
        }
    }

    @NotNull
    private static OKCancelDialogBuilder createDialogBuilder(UIContext context,
                                                             NewFolderDialogCreator newFolder) {
        // The owner may be null when the UI container has no window, and it is passed on
        // unchanged.
        XWindow owner = context.getUiContainer().getXWindowOrNull();
        return DialogBuilder.forOKCancel(context)
                .owner(owner)
                .title(UIText.DE("Element anlegen"))
                .content(newFolder.formPanel)
                .focusedComponentOnShow(newFolder.nameField)
                .onShow(newFolder::onShow)
                .onCommit(newFolder::createFolder);
    }

}
