/*
 * Swing user actions for the admin tree of users and folders: creating folders and
 * server-administrator users, deleting, renaming, pasting, editing properties and sorting
 * children. The actions keep their target node or IDs from construction; when triggered, they show
 * a dialog or confirmation and then call the admin folder or user servlets through ServletAccess.
 * Server failures are shown in option panes or exception dialogs. Paste and properties treat
 * certain error codes as a request to confirm, then retry on yes. Deletion runs inside a
 * please-wait dialog that shares a UserAbortController with the delete loops.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNBasicPropertiesDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.misc.SortActionUtil;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;
import com.calnolio.user.shared.datamodel.UserType;

import java.awt.event.ActionEvent;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/* package */ final class UserTreeActions {

    /* package */ static final class NewFolderAction extends ClientUserAction {
        /**
         * Folder handed to the new-folder dialog; this action only opens that dialog, and any
         * creation happens inside it.
         */
        private final FolderTreeDataNode folder;

        /* package */ NewFolderAction(UIContext uiContext, FolderTreeDataNode folder) {
            super(uiContext, UIText.DE("Ordner"), Symbol.FOLDER_16);
            this.folder = folder;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            NewFolderDialogCreator.showDialog(getUIContext(), folder);
        }
    }

    /* package */ static final class NewAdminUserAction extends AbstractUserAction {
        private final FolderTreeDataNode folder;

        /* package */ NewAdminUserAction(UIContext uiContext, FolderTreeDataNode folder) {
            // The label is the display name of the SERVER_ADMINISTRATOR user type; the symbol is
            // set separately because this super constructor takes only a name.
            super(uiContext, UserType.SERVER_ADMINISTRATOR.getDisplayName());
            this.folder = folder;
            setSymbol(Symbol.USER_MAIN);
        }

        @Override
        protected void execute(ActionEvent actionEvent) {
            // Stays null when the read fails; the error dialog is shown first and the new-user
            // dialog below still opens, receiving null as its password configuration.
            PasswordSecurityConfiguration passwordSecurityConfig = null;
            try {
                passwordSecurityConfig = ServletAccess.get(AdminUserServlet.class).executeReadPasswordSecurityConfiguration();
            } catch (ServerAccessException ex) {
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(UIText.DE("Neuen Benutzer anlegen"))
                        .withMessage(ex.getMessageData())
                        .withThrowable(ex)
                        .show();
            }
            NewAdminUserDialogCreator.showDialog(getUIContext(), folder, passwordSecurityConfig, DisplayDataFormatContextManager.toDisplayString(UIText.DE("neu")));

        }

    }
    /* package */ static class DeleteElementsAction extends ClientUserAction {
        /**
         * IDs of the folders and users to delete, kept as passed in; the dialogs and loops below
         * depend only on their lengths and contents.
         */
        private final long[] folderIds;
        private final long[] userIds;

        /* package */ DeleteElementsAction(UIContext uiContext, long[] userTreeDataNodeObjectIDs, long[] folderTreeDataNodeObjectIDs) {
            super(uiContext, UIText.DE("L\u00f6schen"), Symbol.DELETE_16);
            userIds = userTreeDataNodeObjectIDs;
            folderIds = folderTreeDataNodeObjectIDs;
            setAccelerator(LNKeyStroke.DELETE_SELECTION);
            // Replaces the plain label from the super constructor with a count-specific title from
            // buildTitle.
            setName(buildTitle());
        }

        /**
         * Picks the wording by which arrays are non-empty; for example, 0 folders and 3 users give
         * "3 Benutzer löschen", and 1 user gives plain "Löschen". If both arrays are empty, the
         * mixed branch is used with a count of 0.
         */
        private UIText buildTitle() {
            if (folderIds.length == 0 && userIds.length > 0) {
                return UIText.iif(userIds.length == 1).thenDE("L\u00f6schen").otherwise("%1 Benutzer l\u00f6schen").param("%1", userIds.length).build();
            } else if (userIds.length == 0 && folderIds.length > 0) {
                return UIText.iif(folderIds.length == 1).thenDE("L\u00f6schen").otherwise("%1 Ordner l\u00f6schen").param("%1", folderIds.length).build();
            } else {
                return UIText.iif(userIds.length + folderIds.length == 1).thenDE("L\u00f6schen").otherwise("%1 Elemente l\u00f6schen").param("%1", userIds.length + folderIds.length).build();
            }
        }

        @Override
        protected void doExecute(ActionEvent event) {
            boolean confirmed = false;
            // Total of both arrays, used as the count shown in the confirmation texts.
            FormattedNumber numElements = new FormattedNumber(folderIds.length + userIds.length, 0, true);
            // Uses the same three-way split as buildTitle; a single selected element gets the
            // singular question, and mixed selections always get the plural one.
            if (folderIds.length == 0 && userIds.length > 0) {
                // only users
                confirmed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("L\u00f6schen"),
                        UIText.iif(numElements.longValue() == 1L).thenDE("Soll der gew\u00e4hlte Benutzer wirklich gel\u00f6scht werden?").otherwise("Sollen die %1 gew\u00e4hlten Benutzer wirklich gel\u00f6scht werden?").param("%1", numElements.toData()).build());
            } else if (userIds.length == 0 && folderIds.length > 0) {
                // only folders
                confirmed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("L\u00f6schen"),
                        UIText.iif(numElements.longValue() == 1L).thenDE("Soll der gew\u00e4hlte Ordner wirklich gel\u00f6scht werden?").otherwise("Sollen die %1 gew\u00e4hlten Ordner wirklich gel\u00f6scht werden?").param("%1", numElements.toData()).build());

            } else {
                // mixed case
                confirmed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("L\u00f6schen"),
                        UIText.textDE("Sollen alle %2 Elemente wirklich gel\u00f6scht werden?").param("%2", numElements.toData()).build());
            }

            // Declining the confirmation ends the action before any server call is made.
            if (!confirmed) {
                return;
            }
            // Shared by the please-wait dialog and the loops below; checkUserAborted throws
            // UserAbortedException once the user aborts, and the catch at the end of the lambda
            // swallows it.
            final UserAbortController abortController = new UserAbortController(true);

            // The wait-dialog title depends only on the folder count, so it is singular only when
            // exactly one folder is selected.
            UIText title = UIText.DE("Die Ordner werden gel\u00f6scht...");

            if (folderIds.length == 1) {
                title = UIText.DE("Der Ordner wird gel\u00f6scht...");
            }

            // The lambda runs while the please-wait dialog is shown; the dialog receives the same
            // abortController so it can stop the loops.
            PleaseWaitFactory.showDialog(getUIContext(), title, () -> {
                try {
                    // Folders are deleted before users. The abort check runs before each request,
                    // so a delete already sent still completes.
                    for (long folderId : folderIds) {
                        abortController.checkUserAborted();
                        try {
                            ServletAccess.get(AdminFolderServlet.class).executeDeleteUserFolder(folderId);
                        } catch (ServerAccessException ex) {
                        LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Ordner l\u00f6schen"),
                                TextBlock.safeValueOf(ex.getMessage()));
                        // Stops deleting further folders after the first failure, but the user
                        // loop below still runs.
                        break;
                    }
                }

                // User deletion starts only after the folder loop ends, whether it finished
                // normally or stopped at a failure.
                for (long userId : userIds) {
                    abortController.checkUserAborted();
                    try {
                        ServletAccess.get(AdminUserServlet.class).executeDeleteUser(userId);
                    } catch (ServerAccessException ex) {
                        LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Benutzer l\u00f6schen"),
                                TextBlock.safeValueOf(ex.getMessage()));
                        // Stops at the first failed user deletion; users before it stay deleted.
                        break;
                    }
                }
            } catch (UserAbortedException ua) {
                // aborted by the user: stop deleting
            }}, abortController);
        }
    }

    /* package */ static final class RenameUserAction extends ClientUserAction
    {

        /**
         * User whose login name is changed; its current login name prefills the query dialog.
         */
        private final UserTreeDataNode user;

        /* package */ RenameUserAction(UIContext uiContext, UserTreeDataNode user)
        {
            super(uiContext, UIText.DE("Umbenennen"));
            this.user = user;
            setAccelerator(LNKeyStroke.RENAME);
        }

        @Override
        protected void doExecute(ActionEvent event)
        {
            promptAndRename(user.getLoginName());
        }

        private void promptAndRename(String oldName)
        {
            String newName = LNSwingUtilities.queryNewName(getUIContext(), oldName, UIText.DE("Umbenennen"));

            // Null means the name dialog was cancelled, so nothing is sent.
            if (newName == null) {
                return;
            }

            // The only call in this class passes false, so the server is asked not to allow a
            // duplicate login name.
            updateLoginName(newName, false);
        }

        private void updateLoginName(final CharSequence name, final boolean allowNameDuplication)
        {
            try {
                // The new name is converted with Name.safeValueOf and sent with the user's object
                // ID; the runnable is executed inside a please-wait dialog.
                ServerAccessRunnable sar = () -> ServletAccess.get(AdminUserServlet.class).executeUpdateUserName(user.getObjectID(), Name.safeValueOf(name), allowNameDuplication);
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), UIText.DE("Die \u00c4nderungen werden gespeichert..."), sar);
            }
            catch (ServerAccessException ex) {
                // Only exceptions that carry an error code are shown; failures without a code end
                // silently.
                if (ex.getErrorCode() != null) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
                }
            }
        }
    }

    /* package */ static final class PasteElementsAction extends SarahUserActions.PasteAllUserAction {
        /**
         * Target folder for the pasted elements; it is also handed to the super constructor.
         */
        private final FolderTreeDataNode folder;

        /* package */ PasteElementsAction(UIContext uiContext, FolderTreeDataNode folder) {
            super(uiContext, folder);
            this.folder = folder;
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // Does nothing when the clipboard does not hold identifiable-view content.
            IdentifiableViewArrayClipboardContent content = IdentifiableViewArrayClipboardContent.fromClipboard();
            if (content != null) {
                // The first attempt passes false for doPasteRefreshElements; true is sent only
                // after the user confirms the server's question below.
                pasteElements(false, content);
            }
        }

        @NotNull
        private Data buildPasteTitle(IdentifiableView[] views, boolean copyFlag) {
            // Wording depends on copy versus move and on the count. For example, copying one
            // element named X gives "Kopieren von Element 'X'...", and moving four gives the count
            // form with 4.
            if (copyFlag) {
                return views.length == 1 ?
                        UIText.textDE("Kopieren von Element '%1'...").param("%1", views[0].getNameData()).build() :
                        UIText.textDE("Kopieren von %1 gew\u00e4hlten Elementen...").param("%1", views.length).build();
            } else {
                return views.length == 1 ?
                        UIText.textDE("Verschieben von Element '%1'...").param("%1", views[0].getNameData()).build() :
                        UIText.textDE("Verschieben von %1 gew\u00e4hlten Elemente...").param("%1", views.length).build();
            }
        }

        private void pasteElements(boolean doPasteRefreshElements, @NotNull IdentifiableViewArrayClipboardContent content) {
            try {
                // Sends the clipboard views, the target folder ID, the refresh flag and the copy
                // flag in one request, shown behind a please-wait dialog titled by
                // buildPasteTitle.
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(),
                        buildPasteTitle(content.getArray(), content.isCopy()),
                        (ServerAccessRunnable) () -> ServletAccess.get(AdminFolderServlet.class).executeWritingPasteFolderElements(content.getArray(), folder.getObjectID(), doPasteRefreshElements, content.isCopy())
                );
                // After a move, stringToClipboard is called on the content; after a copy, the
                // clipboard is left as it was.
                if (!content.isCopy()) {
                    content.stringToClipboard();
                }
            } catch (ServerAccessException ex) {
                // For this code the server asks the user to confirm. A yes repeats the paste
                // recursively with the flag set to true, and a no ends the paste with nothing
                // written.
                if ("FolderElementCopyAskForChange".equals(ex.getErrorCode())) {
                    boolean confirmed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(),
                            UIText.DE("Bitte best\u00e4tigen"),
                            LNException.getMessageDataFrom(ex));
                    if (confirmed) {
                        pasteElements(true, content);
                    }
                } else {
                    // Any other server error is shown with the same title that the please-wait
                    // dialog used.
                    LNOptionPane.showErrorMessage(getUIContext().getXWindow(),
                            buildPasteTitle(content.getArray(), content.isCopy()),
                            LNException.getMessageDataFrom(ex));
                }
            } catch (Exception ex) {
                // Exceptions other than ServerAccessException are shown in an exception dialog
                // titled with the action name and are then rethrown to the caller.
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(getName())
                        .withMessage(LNException.getMessageDataFrom(ex))
                        .withThrowable(ex)
                        .show();
                throw ex;
            }
        }
    }

    /* package */ static final class PropertiesAction extends ClientUserAction {
        /**
         * Node whose name, symbol and row format are edited. Its object ID is sent to
         * executeUpdateFolder whatever kind of node it is.
         */
        private final TreeDataNode node;
        private final boolean nameEditable;
        private final boolean symbolEditable;
        /**
         * Title passed through to the properties dialog, including when that dialog is reopened
         * after a declined name conflict.
         */
        private final Data title;

        /* package */ PropertiesAction(UIContext uiContext, TreeDataNode node, boolean nameEditable, boolean symbolEditable, final @NotNull Data title) {
            super(uiContext, UIText.DE("Eigenschaften"));
            this.node = node;
            this.nameEditable = nameEditable;
            this.symbolEditable = symbolEditable;
            this.title = title;
            setAccelerator(LNKeyStroke.PROPERTIES);
        }

        @Override
        protected void doExecute(ActionEvent event) {
            // The node's current name, symbol and row format prefill the dialog.
            showProperties(node.getNameData().translateToName(), node.getSymbol(), node.getRowFormatID(), title);
        }

        private void showProperties(@NotNull Name name, @NotNull Symbol symbol, int rowFormatID, final @NotNull Data title) {
            LNBasicPropertiesDialogCreator.BasicProperty basicProperty = LNBasicPropertiesDialogCreator.showDialog(getUIContext(), nameEditable, symbolEditable, name, symbol, rowFormatID, title, node.getObjectID());
            // A null result means the dialog was cancelled, so nothing is saved.
            if (basicProperty != null) {
                applyProperties(basicProperty);
            }
        }

        private void applyProperties(LNBasicPropertiesDialogCreator.BasicProperty basicProperty) {
            try {
                // Sends the edited name, symbol and row format; the last argument is always null
                // here.
                ServletAccess.get(AdminFolderServlet.class).executeUpdateFolder(node.getObjectID(), basicProperty.getName(), basicProperty.getSymbol(), basicProperty.getRowFormatID(), null);
            } catch (ServerAccessException ex) {
                // On a name conflict, yes resends the identical values, so a repeated conflict
                // prompts again. No reopens the dialog with the values just entered so they can be
                // changed.
                if (Util.equals(ex.getErrorCode(), "NameAlreadyInUse")) {
                    boolean confirmed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(), ex.getMessageData());
                    if (confirmed) {
                        applyProperties(basicProperty);
                    } else {
                        showProperties(basicProperty.getName(), basicProperty.getSymbol(), basicProperty.getRowFormatID(), title);
                    }
                } else if (ex.getErrorCode() != null) {
                    LNExceptionDialogCreator.newDialog(getUIContext())
                            .withTitle(UIText.DE("Fehler bei Aktion-Ausf\u00fchrung"))
                            .withMessage(ex.getMessageData())
                            .withThrowable(ex)
                            .show();
                }
            }
        }
    }

    /* package */ static final class SortChildrenAction extends SarahUserActions.SortChildrenUserAction {
        private final FolderTreeDataNode folder;

        /* package */ SortChildrenAction(UIContext uiContext, FolderTreeDataNode node, boolean sortAlphabetically, boolean showAlphabeticallySorting) {
            super(uiContext, node, sortAlphabetically, showAlphabeticallySorting);
            folder = node;
            // Enabled only when the folder has at least two children, since fewer have no order to
            // change.
            setEnabled(node.getChildCount() > 1);
        }

        @Override
        protected void doExecute(ActionEvent event) {
            try {
                // Children are read fresh from the server rather than taken from the tree node.
                List<IdentifiableView> children = ServletAccess.get(AdminFolderServlet.class).executeReadChildrenList(folder.getObjectID());
                // The always-alphabetic option is made unavailable; sortChildren and comparator
                // come from the superclass and set its initial state.
                ResultMap results = new SortingDialogCreator.Builder()
                        .setUiContext(getUIContext())
                        .setAlwaysAlphabeticallySortingAvailable(false)
                        .setTitle(getName())
                        .setAlwaysAlphabeticallySortingActive(sortChildren, comparator)
                        .setElements(children)
                        .show();

                // Cancelling leaves the order unchanged and sends nothing.
                if (results.wasDialogCanceled()) {
                    return;
                }

                // Since the option is unavailable, this result is expected to be false; true
                // raises IllegalStateException instead of sorting.
                if (results.get("isAlwaysAlphabeticallySortingActive")) {
                    throw new IllegalStateException("Alphabetic-sorting-checkbox not supported here, should always be false!");
                } else {
                    List<TreeDataNode> sortedChildren = results.get("sortedChildren");
                    // The sorted children, passed through stripAll from the superclass, are sent
                    // through SortActionUtil as the folder's new order.
                    SortActionUtil.createAndExecuteAdminActionServletSortAction(getUIContext(), folder, stripAll(sortedChildren));
                }
            } catch (ServerAccessException ex) {
                // Failures of the children read or of the sort request are both reported through
                // this handler.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        }
    }
}
