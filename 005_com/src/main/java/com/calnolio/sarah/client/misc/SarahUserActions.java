/*
 * Groups reusable client actions for a tree-based model client. Most are nested ClientUserAction
 * subclasses whose doExecute shows a dialog, then sends the result to a server servlet through
 * ServletAccess, often behind a please-wait dialog, and reports a ServerAccessException through
 * ServerAccessUIUtil or an exception dialog. Constructors capture the target node or views, set a
 * label that often switches between singular and count-based text, and bind an accelerator. The
 * shared static helpers supply the locale manager singleton, the access bridge, and a test for
 * whether a node's attributes hold a value for the current locale key. Cut, copy and paste work
 * together through IdentifiableViewArrayClipboardContent, and several actions keep re-showing
 * their dialog until the server accepts the input or the user cancels.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.CuttableNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.installation.CalnoLioExecutionUtil;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.security.EncryptionPassword;
import com.calnolio.lisa.security.PasswordHasher;
import com.calnolio.lisa.security.EncodedPassword;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.util.clipboard.ClipboardContent;
import com.calnolio.lisa.util.clipboard.HyperlinkClipboardContent;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.BackupEncryptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNBasicPropertiesDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNTwoNumbersInputDialogCreator;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.lisa.widgets.dialogs.ShortcutCreationDialogCreator;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletRequestAbortController;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.config.SarahModelClientConfig;
import com.calnolio.sarah.client.doc.DefaultMediaDocumentSourceHyperlinkHandler;
import com.calnolio.sarah.client.sections.attribute.SarahClientModelLocaleManager;
import com.calnolio.sarah.client.task.CreateTaskNodeUserAction;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.client.tree.NodePropertiesDialogGenerator;
import com.calnolio.sarah.client.user.EMailVerificationDialogCreator;
import com.calnolio.sarah.client.user.UserContactDetailsDialogCreator;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DefaultIdentifiableServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.NodeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.misc.DeleteUserActionResponseContainer;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.base_util.SystemUtil;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.imdb.util.LockingException;
import ln.ui_data.geom.Bounds;
import ln.ui_x.dialog.result.GenericResult;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container for commonly used Sarah-Specific user actions that have a generic implementation.
 */
public class SarahUserActions {

    /**
     * Returns true only when the attribute map is non-empty, the current locale key is not the
     * literal global-key constant, and the map contains that key. For example, with key "en" and
     * attributes {"en": "Report"} the result is true. An empty map, or a key equal to the
     * constant, returns false without a lookup. Rename and properties actions use this to choose
     * between editing the locale attribute and editing the node's global name.
     */
    private static boolean hasLocaleAttribute(Map<String, Object> attributes){
        String key = getLocaleManager().getKey();
        if (!attributes.isEmpty() && !EqualsAndHashCodeUtil.equals("____ global_key___", key)) {
            return attributes.containsKey(key);
        }
        return false;
    }

    /**
     * Casts the shared ModelLocaleManager singleton to the client subclass, so a
     * ClassCastException is raised if the installed instance is of any other type.
     */
    private static SarahClientModelLocaleManager getLocaleManager() {
        return (SarahClientModelLocaleManager) ModelLocaleManager.getInstance();
    }

    /**
     * Looks up the bridge singleton inside AccessController.doPrivileged, so the lookup runs with
     * this class's permissions and not those of the callers further up the stack.
     */
    private static SarahAccessBridge getAccessBridge(){
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);

    }

   /**
    * Edits a user's contact details while holding a server lock on the user object. doExecute
    * takes the lock, reads the current details, then alternates between the dialog and
    * updateContactDetails until an update succeeds or the user cancels. After a failed update the
    * dialog reopens with the values the user entered.
    */
   public static class ConfigUserContactDetails extends ClientUserAction {
        
        private final UserTreeDataNode userNode;
        
        public ConfigUserContactDetails(UIContext uiContext, UserTreeDataNode userNode) {
            super(uiContext, UIText.DE("Kontaktdaten bearbeiten"));
            this.userNode = userNode;
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            long userObjectID = userNode.getObjectID();
            Lock lock = new Lock();
            // When locking fails, lockUserObject has already shown the error, so nothing is read
            // and there is nothing to release.
            if (lockUserObject(lock)) {
                try {
                    Map<String, Object> contactDetails = ServletAccess.get(UserServlet.class).readUserContactDetails(userObjectID);
                    // Each pass shows the dialog with the current map. A false return from
                    // updateContactDetails, caused by a rejected e-mail, a wrong verification or a
                    // server error, goes on to the copy below and shows the dialog again.
                    while (true) {
                        GenericResult<Map<String, Object>> result = UserContactDetailsDialogCreator
                                .showDialog(getUIContext(), getName(), contactDetails);
                        if (result.wasDialogCanceled()) {
                            break;
                        }
                        else if (updateContactDetails(result.getResult(), lock)) {
                            break;
                        }
                        // Clearing before putAll keeps keys missing from the dialog result from
                        // lingering from the first server read, so the next dialog shows exactly
                        // what was submitted.
                        contactDetails.clear();
                        contactDetails.putAll(result.getResult());
                    }
                }
                catch (ServerAccessException exc) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), exc);
                }
                finally {
                    // Releases every object locked through this Lock on all exits, including a
                    // cancel, a successful update or a thrown ServerAccessException. The user
                    // object therefore stays locked only while this action runs.
                    lock.unlockAllObjects();
                }
            }
        }
        
        /**
         * Locks the user's object ID on the given Lock. On a LockingException it shows a dialog
         * with the exception's message and returns false, which makes doExecute skip the whole
         * edit.
         */
        private boolean lockUserObject(Lock lock) {
            long userObjectID = userNode.getObjectID();
            try {
                lock.lockObject(userObjectID);
                return true;
            }
            catch (LockingException e) {
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(getName())
                        .withMessage(TextBlock.safeValueOf(e.getMessage()))
                        .withThrowable(e)
                        .show();
                return false;
            }
        }
        
        /**
         * Sends the edited map, together with the client's OS name, under the same lock inside a
         * please-wait dialog. It returns false when the server reports an e-mail change error,
         * which is shown to the user, or when the request fails. It returns true when no
         * verification is needed, and otherwise returns the outcome of verifyEMailAddress. A false
         * result makes doExecute show the contact dialog again.
         */
        private boolean updateContactDetails(Map<String, Object> contactDetails, Lock lock) {
            UIContext uiContext = getUIContext();
            try {
                // first update user contact details and check update result
                UserServlet.UserCreationInfo.UpdateUserContactDetailsResponse response = 
                        ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
                        uiContext, UIText.DE("Bitte warten..."), () -> { 
                            return ServletAccess
                                    .get(UserServlet.class, lock, false)
                                    .updateUserContactDetails(userNode.getObjectID(), SystemUtil.getOSName(), contactDetails);
                        });
                // The response carries an optional error text for the e-mail change. When that
                // text is present, the rest of the update is not treated as a success here and the
                // user must correct the data.
                if (response.getEMailChangeErrorMessage().isPresent()) {
                    LNOptionPane.showErrorMessage(uiContext.getXWindow(), 
                            UIText.DE("E-Mail-Adresse ändern"), response.getEMailChangeErrorMessage().get());
                    return false;
                }
                else if (!response.isVerificationRequired()) {
                    return true;
                }
                
                // just continue if verification succeeds
                return verifyEMailAddress(lock);
            }
            catch (ServerAccessException exc) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), exc);
                return false;
            }
        }
        
        /**
         * Keeps asking for a verification code. A null from the dialog, meaning the user
         * cancelled, returns false. A code the server rejects shows an error and asks again. An
         * accepted code returns true. A server error shows its message and returns false, which
         * sends doExecute back to the contact dialog.
         */
        private boolean verifyEMailAddress(Lock lock) {
            UIContext uiContext = getUIContext();
            while (true) {
                String verificationCode = EMailVerificationDialogCreator.showDialog(uiContext);
                if (verificationCode == null) {
                    return false;
                }
                try {
                    boolean verificationSucceeded = ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
                            uiContext, UIText.DE("Bitte warten..."), () -> { 
                        return ServletAccess
                                .get(UserServlet.class, lock, false)
                                .updateEMailVerificationState(userNode.getObjectID(), verificationCode);
                    });
                    if (!verificationSucceeded) {
                        LNExceptionDialogCreator.newDialog(getUIContext())
                                .withTitle(UIText.DE("E-Mail-Adresse ändern"))
                                .withMessage(UIText.DE("Der Bestätigungscode ist falsch."))
                                .show();
                        continue;
                    }
                    return true;
                }
                catch (ServerAccessException exc) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), exc);
                    return false;
                }
            }
        }
    }

   /**
    * Check-box action bound to the askForLoginOnNextStartup flag of the model client config. The
    * constructor sets the initial check state from the stored flag.
    */
   public static class SingleSignOnUserAction extends ClientUserAction {

        public SingleSignOnUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Automatisches Login beim nächsten Start deaktivieren"));
            setCheckBox(true);
            setSelected(SarahModelClientConfig.getInstance().askForLoginOnNextStartup());
        }

        @Override
        protected void doExecute(ActionEvent e) {
            SarahModelClientConfig config = SarahModelClientConfig.getInstance();
            // Flips the flag and saves it at once. It then sets the check state from the config
            // again, so the menu shows the stored value and not a locally tracked one.
            config.setAskForLoginOnNextStartup(!config.askForLoginOnNextStartup());
            config.save();
            setSelected(config.askForLoginOnNextStartup());
        }
    }

    /**
     * Starts an external executable and passes it an internal URL built from the configured HTTP
     * host and the literal "LNSA" path. doExecute only schedules run() on the thread pool, so
     * starting the process does not block the caller's thread.
     */
    public static class StartSamUserAction extends ClientUserAction implements Runnable {

        public StartSamUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Acmeledger.Server Administrator starten"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            ThreadPool.getInstance().schedule(this);
        }
        
        @Override
        public void run() {
            try {
                HTTPHost host = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
                InternalURL url = InternalURL.create(host, "LNSA", null);
                ProcessExecutor.execute(CalnoLioExecutionUtil.createProcessBuilderForCalnoLioExecutable(new String[]{url.toString()}));
            }
            catch (IOException e) {
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
            }
        }
    }

    /**
     * Renames a node after asking for the new text. The value that gets edited depends on the
     * node: a user node uses its login name, a node with an attribute for the current locale edits
     * that attribute, and any other node edits its global name.
     */
    public static class RenameUserAction extends ClientUserAction {
    
        private final IdentifiableView identifiableView;
        private final Data title;
    
        public RenameUserAction(UIContext uiContext, IdentifiableView iv) {
            this(uiContext, iv, UIText.DE("Umbenennen"));
        }
    
        /**
         * The title is used only for the rename dialog. The action's own label is always the fixed
         * rename text, whichever constructor is used.
         */
        public RenameUserAction(UIContext uiContext, IdentifiableView iv, @NotNull Data title) {
            super(uiContext, UIText.DE("Umbenennen"));
            this.identifiableView = iv;
            this.title = title;
            setAccelerator(LNKeyStroke.RENAME);
        }

        @Override
        protected void doExecute(ActionEvent e) {

            SarahClientModelLocaleManager localeManager = getLocaleManager();
            Map<String, Object> attributes = localeManager.getAttributes(identifiableView.getObjectID());

            // The user-node check comes first. A user node that also has a locale attribute is
            // therefore still renamed through renameIdentifiable, with its login name as the
            // default text.
            if (identifiableView instanceof UserTreeDataNode) {
                queryAndRename(((UserTreeDataNode) identifiableView).getLoginName(), s -> renameIdentifiable(s, false));
            } else if (hasLocaleAttribute(attributes)) {
                queryAndRename((String) attributes.get(localeManager.getKey()), this::updateAttribute);
            } else {
                queryAndRename(identifiableView.getNameData().getGlobalName().stringValue(), s -> renameIdentifiable(s, false));
            }
            
        }

        /**
         * Shows the rename dialog prefilled with defaultText and passes a non-null answer to fun.
         * A null answer, meaning the user cancelled, ends the action without contacting the
         * server.
         */
        private void queryAndRename(String defaultText, @NotNull Consumer<String> fun) {
            String s = LNSwingUtilities.queryNewName(getUIContext(), defaultText, title);
            if(s != null){
                fun.accept(s);
            }
        }
    
        /**
         * Stores the new text as the node's attribute under the current locale key inside a
         * please-wait dialog. The global name is not changed, and a server error is only shown,
         * with no retry.
         */
        private void updateAttribute(@NotNull String s) {
            try {
                ServerAccessRunnable runnable = () -> ServletAccess
                        .get(DefaultIdentifiableServlet.class)
                        .updateIdentifiableAttribute(identifiableView.getObjectID(), s, getLocaleManager().getKey());
        
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(),
                                UIText.DE("Die Änderungen werden gespeichert..."), runnable);
            }
            catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }
    
        /**
         * Renames through the server. When the error code is "NameAlreadyInUse", a yes/no dialog
         * shows the server's message: yes repeats the call with forceNameUpdate true, and no
         * reopens the rename dialog prefilled with the rejected name. Any other error shows the
         * message and also reopens the dialog. This recursion ends on success, on cancel or after
         * a forced update, and each retry adds a call frame.
         */
        private void renameIdentifiable(String newName, boolean forceNameUpdate) {
            try {
                ServerAccessRunnable runnable = () -> ServletAccess
                        .get(DefaultIdentifiableServlet.class)
                        .updateIdentifiableName(identifiableView.getObjectID(), Name.safeValueOf(newName), forceNameUpdate);
        
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(),
                        UIText.DE("Die Änderungen werden gespeichert..."), runnable);
            }
            catch (ServerAccessException e) {
        
                if (Util.equals(e.getErrorCode(), "NameAlreadyInUse")) {
                    boolean show = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(), e.getMessageData());
        
                    if (show) {
                        renameIdentifiable(newName, true);
                    }
                    else {
                        queryAndRename(newName, s -> renameIdentifiable(s, false));
                    }
                }
                else {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
                    queryAndRename(newName, s -> renameIdentifiable(s, false));
                }
            }
        }
    }

    /**
     * Deletes a set of views after a yes/no confirmation. The label shows a plain delete for one
     * view and a count for several. Views the server cannot delete are listed in a dialog with a
     * link that retries only those views.
     */
    public static class DeleteAllUserAction extends ClientUserAction {
       
        /**
         * A private ArrayList copy, so the retry callback's retainAll changes only this action's
         * list and not the caller's.
         */
        @SuppressWarnings("rawtypes")
        protected final List<? extends IdentifiableView> viewsToDelete;
        
        public DeleteAllUserAction(UIContext uiContext, IdentifiableView viewToDelete) {
            this(uiContext, Collections.singletonList(viewToDelete));
        }

        @SuppressWarnings("rawtypes")
        public DeleteAllUserAction(UIContext uiContext, List viewsToDelete) {
            super(uiContext, UIText.iif(viewsToDelete.size() == 1)
                    .thenDE("Löschen")
                    .otherwise("%1 Elemente löschen")
                    .param("%1", viewsToDelete.size()).build(),
                    Symbol.DELETE_16);
            
            // Passing the list through a HashSet drops duplicates by equals/hashCode and loses the
            // caller's order. For example, [A, B, A] becomes two entries in no set order.
            this.viewsToDelete = new ArrayList<>(new HashSet(viewsToDelete));
            setAccelerator(LNKeyStroke.DELETE_SELECTION);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // An empty list returns at once, without a confirmation dialog or a server call.
            if ((viewsToDelete == null) || viewsToDelete.isEmpty()) {
                return;
            }

            boolean select = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("Bitte bestätigen"), getWarningMessage());
            
            if(select) {
                deleteSelectedViews();
            }
        }

        /**
         * Builds the confirmation text: one view is named through its toData(), and several are
         * given as a count, e.g. 3. Subclasses can override it to change the wording.
         */
        @NotNull
        protected Data getWarningMessage() {
            final Data warningMessage;
            if (viewsToDelete.size() == 1) {
                IdentifiableView view = viewsToDelete.get(0);
                warningMessage = UIText.textDE("Soll das Element '%1' wirklich gelöscht werden?")
                        .param("%1", view.toData())
                        .build();
            }
            else {
                warningMessage = UIText.textDE("Sollen alle %1 Elemente wirklich gelöscht werden?")
                        .param("%1", viewsToDelete.size())
                        .build();
            }
            return warningMessage;
        }

        /**
         * Sends each view's strip() result through the access bridge and gets back the views that
         * could not be deleted, plus a media document. A null response does nothing further. An
         * empty leftover list clears the clipboard. Leftovers open a document dialog whose link
         * deletes them again.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        protected void deleteSelectedViews() {
            List<IdentifiableView> viewsWithoutDetails = viewsToDelete
                    .stream()
                    .map(IdentifiableView::strip)
                    .collect(Collectors.toList());

            DeleteUserActionResponseContainer responseContainer = getAccessBridge()
                    .deleteAndGetNotDeletableViewsWithPwd(getUIContext(), viewsWithoutDetails);


            if (responseContainer != null) {
                if (responseContainer.getNotDeletedViews().isEmpty()) {
                    // The clipboard is cleared only when every view was deleted. If any view is
                    // left over, the clipboard keeps its content.
                    ClipboardContent.clearClipboard();
                }
                else {
                    MediaDocumentDialogCreator.HyperLinkCallback retryCallback = new MediaDocumentDialogCreator.HyperLinkCallback() {
                        @NotNull
                        @Override
                        public Data getActionText() {
                            return responseContainer.getNotDeletedViews().size() == 1 ?
                                    UIText.DE("Verbleibendes Element erneut löschen") :
                                    UIText.DE("Verbleibende Elemente erneut löschen");
                        }

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Narrows the list to the views the server left behind, then calls
                            // deleteSelectedViews directly, so the retry skips the confirmation
                            // and resubmits only those views. For example, with 5 selected and 2
                            // left over, the retry sends 2. equals on the views decides which ones
                            // stay in the list.
                            viewsToDelete.retainAll(responseContainer.getNotDeletedViews());
                            deleteSelectedViews();

                        }
                    };

                    // Shows the server's document about the leftovers in a 1000 by 600 dialog,
                    // with the retry link and the default hyperlink handler for links inside the
                    // document.
                    MediaDocumentDialogCreator.showDialog(getUIContext().getXWindow(),
                            getUIContext(),
                            UIText.DE("Löschen"),
                            responseContainer.getMediaDocument(),
                            retryCallback,
                            new DefaultMediaDocumentSourceHyperlinkHandler(),
                            1000,
                            600,
                            false
                    );
                }
            }
        }
    }

    /**
     * Puts the selected views on the clipboard as cut content, marks them as cut and asks the tree
     * to repaint. The registered clipboard owner corrects those marks later, and the Callback is
     * the only route back to the tree's view.
     */
    public static class CutAllUserAction extends ClientUserAction {

        public interface Callback {
            void fireTreeTableDataChanged();
        }

        private Callback callback;

        @SuppressWarnings("rawtypes")
        private Collection selectedViews;

        @SuppressWarnings({"rawtypes", "unchecked"})
        public CutAllUserAction(UIContext uiContext, Callback callback, Collection selectedViews) {
            super(uiContext, UIText
                    .iif(selectedViews.size() == 1)
                    .thenDE("Ausschneiden")
                    .otherwise("%1 Elemente ausschneiden")
                    .param("%1", selectedViews.size())
                    .build(),
                    Symbol.CUT_16);
            this.callback = callback;
            this.selectedViews = selectedViews;
            setAccelerator(LNKeyStroke.CUT);
        }

        @SuppressWarnings("rawtypes")
        @Override
        protected void doExecute(ActionEvent e) {

            // The owner re-reads whatever view array is on the clipboard when it is invoked. With
            // no view content there, every originally cut view is unmarked. Otherwise each stays
            // marked only if the current content is a cut and contains it. For example, cut A and
            // B, and then a cut of B and C leaves A unmarked and B marked. The tree is then
            // repainted.
            ClipboardContent.Owner owner = () -> {
                Object[] oldSelectedViewsArray = selectedViews.toArray();
                IdentifiableViewArrayClipboardContent clip = IdentifiableViewArrayClipboardContent.fromClipboard();
                if (clip == null) {
                    for (Object oldView : oldSelectedViewsArray) {
                        ((CuttableNode) oldView).setMarkedAsCut(false);
                    }

                }
                else {
                    // Arrays.asList wraps the array without copying, and contains compares by
                    // equals, so a view matches an equal instance on the clipboard.
                    List oldVector = Arrays.asList(clip.getArray());

                    for (Object oldView : oldSelectedViewsArray) {
                        ((CuttableNode) oldView).setMarkedAsCut(clip.isCut() && oldVector.contains(oldView));
                    }
                }

                callback.fireTreeTableDataChanged();
            };

            // Registers the owner while placing the views with mode byte 2, a different value from
            // the 1 that CopyAllUserAction uses. Paste code later asks the content isCut().
            new IdentifiableViewArrayClipboardContent(selectedViews, (byte) 2).toClipboard(owner);

            // mark the views as cut right away
            for (int i = 0; i < selectedViews.toArray().length; i++) {
                ((CuttableNode) selectedViews.toArray()[i]).setMarkedAsCut(true);
            }
            
            // Repaints once after all marks are set, so the cut marks show right away without
            // waiting for the owner.
            callback.fireTreeTableDataChanged();
        }
    }

    /**
     * Copies the views to the clipboard as hyperlinks. Three strategies are tried for each view in
     * order: an object-ID link, a navigation-point link, and a link from the current section's
     * navigation controller. All collected links are placed on the clipboard together with mode
     * byte 4.
     */
    public static class CopyAllAsHyperLinkUserAction extends ClientUserAction {
        
        private Collection<?> views;

        public CopyAllAsHyperLinkUserAction(UIContext uiContext, Collection<?> views) {
            super(uiContext, UIText
                    .iif(views.size() == 1)
                    .thenDE("Als Link kopieren")
                    .otherwise("%1 Elemente als Link kopieren")
                    .param("%1", views.size())
                    .build());
            this.views = views;
            setAccelerator(LNKeyStroke.CONVERT_TO_UNORDERED_LIST);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            ModelKey modelKey = SarahModelClientConfig.getInstance().getModelKey();

            List<HyperlinkClipboardContent.Hyperlink> links = new ArrayList<>();
            for (Object view : views) {
                HyperlinkClipboardContent.Hyperlink link = null;
                // Identifiable views with a positive object ID take the ID-based link first, even
                // when they are also navigation points.
                if (canCreateOIDHyperlink(view)) {
                    link = createOIDHyperlink(modelKey, view);
                }
                else if (view instanceof InternalNavigationPoint) {
                    link = createNavigationHyperlink(modelKey, (InternalNavigationPoint) view);
                }
                else {
                    // This fallback reaches the current section through the UIController singleton
                    // and not through this action's UI context. Only the navigation controller and
                    // the point it returns are checked for null.
                    NavigationController navCtrl = UIController.getInstance().getCurrentUIContainer().getSectionManager().getCurrentSection().getNavigationController();
                    if (navCtrl != null) {
                        InternalNavigationPoint point = navCtrl.getNavigationPoint(view);
                        if (point != null) {
                            String name = view.toString();
                            String url = point.createExternalURL(modelKey);
                            link = new HyperlinkClipboardContent.Hyperlink(name, url);
                        }
                    }
                }
                // A view that yields no link is left out, so the clipboard may hold fewer links
                // than views, or none at all.
                if (link != null) {
                    links.add(link);
                }
            }
            (
                    new HyperlinkClipboardContent(links, (byte) 4)).toClipboard();
        }

        /**
         * Object IDs of zero or below are treated as not linkable. A view with ID 0 therefore
         * falls through to the navigation strategies.
         */
        protected boolean canCreateOIDHyperlink(Object view) {
            return view instanceof IdentifiableView &&
                    ((IdentifiableView) view).getObjectID() > 0;
        }
    
        /**
         * The link text is the view's toString(), and the URL comes from
         * InternalURL.createIncludingDB with the object ID alone. Subclasses may override this or
         * canCreateOIDHyperlink.
         */
        protected HyperlinkClipboardContent.Hyperlink createOIDHyperlink(ModelKey modelKey, Object view) {
            String name = view.toString();

            String url = InternalURL.createIncludingDB(((IdentifiableView) view).getObjectID()).toString();

            return new HyperlinkClipboardContent.Hyperlink(name, url);
        }
    
        /**
         * Uses the point's name formatted as a display string for the link text, and the point's
         * external URL for the given model key.
         */
        private HyperlinkClipboardContent.Hyperlink createNavigationHyperlink(ModelKey modelKey, InternalNavigationPoint point) {

            String name = DisplayDataFormatContextManager.toDisplayString(point.getName());

            String url = point.createExternalURL(modelKey);

            return new HyperlinkClipboardContent.Hyperlink(name, url);
        }
    }

    /**
     * Places the views on the clipboard with mode byte 1. Unlike cut, it sets no marks and
     * registers no owner, so the tree display does not change.
     */
    public static class CopyAllUserAction extends ClientUserAction {
       
        @SuppressWarnings("rawtypes")
        private Collection views;


        @SuppressWarnings({"rawtypes", "unchecked"})
        public CopyAllUserAction(UIContext uiContext, Collection copiedViews) {
           super(uiContext, UIText
                   .iif(copiedViews.size() == 1)
                   .thenDE("Kopieren")
                   .otherwise("%1 Elemente kopieren")
                   .param("%1", copiedViews.size())
                   .build(),
                   Symbol.COPY_16);
           this.views = copiedViews;
           setAccelerator(LNKeyStroke.COPY);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            new IdentifiableViewArrayClipboardContent(views, (byte) 1)
                    .toClipboard();
        }
    }

    /**
     * Turns the given views into task nodes. It is package-private, and its label is chosen by how
     * many views there are. Both paths hand the work to CreateTaskNodeUserAction.
     */
    static class CreateTaskNodesUserAction extends ClientUserAction {
        
        @SuppressWarnings("rawtypes")
        private Collection views;
    
        @SuppressWarnings("rawtypes")
        CreateTaskNodesUserAction(UIContext uiContext, Collection views) {
            // The name starts as Text.NIL because the count-based label is set right below. The
            // icon cascades the task-project and small-add symbols.
            super(uiContext, Text.NIL, Symbol.createCascadingSymbol(new Symbol[]{Symbol.TASKPROJECT_16, Symbol.SMALL_ADD_16}));
            if (views.size() == 1) {
                setName(UIText.DE("Als Aufgabe definieren"));
            }
            else {
                setName(UIText.textDE("%1 Elemente als Aufgaben definieren")
                        .param("%1", views.size())
                        .build());
            }
    
            this.views = views;
        }
    
        @Override
        protected void doExecute(ActionEvent e) {
            // With one element, that element is cast to IdentifiableView. Any other element type
            // throws a ClassCastException, while two or more elements go to the multiple-object
            // method uncast.
            if (views.size() == 1) {
                CreateTaskNodeUserAction.executeObjectTaskNodeCreation(
                        getUIContext(), (IdentifiableView) views.iterator().next());
            }
            else {
                CreateTaskNodeUserAction.executeMultipleObjectTaskNodeCreation(getUIContext(), views);
            }
        }
    }

    /**
     * Pastes the clipboard's views under the target node on the server, as a move or a copy
     * depending on the clipboard's isCut flag. The request can be aborted from the please-wait
     * dialog.
     */
    public static class PasteAllUserAction extends ClientUserAction {
       
        private TreeDataNode targetNode;

        public PasteAllUserAction(UIContext uiContext, TreeDataNode node) {
            super(uiContext, UIText.DE("Einfügen (DE:Kopieren)"), Symbol.PASTE_16);
            setAccelerator(LNKeyStroke.PASTE);
            this.targetNode = node;
            // The label counts the views on the clipboard when the action is built, not when it
            // runs. For example, 4 views give the count-based text with 4.
            IdentifiableViewArrayClipboardContent clip = IdentifiableViewArrayClipboardContent.fromClipboard();
            if (clip != null
                    && clip.getArray() != null) {
                int viewsToPaste = IdentifiableViewArrayClipboardContent.fromClipboard().getArray().length;
                setName(UIText.iif(viewsToPaste == 1)
                        .thenDE("Einfügen (DE:Kopieren)")
                        .otherwise("%1 Elemente einfügen")
                        .param("%1", viewsToPaste)
                        .build());
            }
        }

        @Override
        protected void doExecute(ActionEvent e) {

            // A null target is logged as fatal and nothing happens.
            if (this.targetNode == null) {
                Logger.fatal(Text.valueOf("currentNode == null!"));
                return;
            }

            IdentifiableViewArrayClipboardContent clip = IdentifiableViewArrayClipboardContent.fromClipboard();
            if (clip == null) {
                return;
            }
            IdentifiableView[] pastedViews = clip.getArray();

            // The target node can veto the paste of these views. A veto ends the action without a
            // server call.
            if (targetNode.getPasteVeto(getUIContext(), pastedViews)) {
                return;
            }

            // If any clipboard entry is not a TreeDataNode, the whole paste is dropped without a
            // message. Nothing is pasted partly.
            for (IdentifiableView pastedView : pastedViews) {
                if (!(pastedView instanceof TreeDataNode)) {
                    return;
                }
            }

            try {
                @SuppressWarnings({"rawtypes", "unchecked"})
                List<TreeDataNode> viewsToPaste = Arrays.stream(pastedViews).map(view -> (TreeDataNode) view).collect(Collectors.toList()); 
                UIText confirmationTxt = UIText
                        .iif(viewsToPaste.size() == 1)
                        .thenDE("Element wird eingefügt...")
                        .otherwise("Elemente werden eingefügt...")
                        .build();

                // The same abort controller goes to the servlet access inside the runnable and to
                // the please-wait dialog, which lets the dialog cancel the running request.
                ServletRequestAbortController abortController = new ServletRequestAbortController(getUIContext());
                ServerAccessRunnable runnable = getPasteNodeRunnable(targetNode, viewsToPaste, clip.isCut(), abortController);

                ServerAccessUIUtil.executeAbortableServerAccessDisplayingPleaseWaitDialog(getUIContext(), confirmationTxt, runnable, abortController);
                // After a successful paste of cut content, the clipboard is rewritten through
                // stringToClipboard. Copied content is left as it is, so it stays available to
                // paste again.
                if (clip.isCut()) {
                    clip.stringToClipboard();
                }
            }
            catch (ServerAccessException exc) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), exc);
            }
            catch (Exception exc) {
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(getName())
                        .withMessage(LNException.getMessageDataFrom(exc))
                        .withThrowable(exc)
                        .show();
                throw exc;
            }
        }

        protected final TreeDataNode getCurrentNode() {
            return this.targetNode;
        }

        /**
         * Factory for the server call, which subclasses can override. The default runs
         * FolderServlet's paste with the given node, list and cut flag, using a servlet bound to
         * the abort controller.
         */
        protected ServerAccessRunnable getPasteNodeRunnable(TreeDataNode node, List<TreeDataNode> list, boolean cut, ServletRequestAbortController abortController) {
            return () -> ServletAccess
                    .get(FolderServlet.class, abortController)
                    .executeWritingPasteNode(node, list, cut);
        }
    }
    
    /**
     * Adds the clipboard's views as link children of the target node. It has no veto check and no
     * TreeDataNode check, unlike PasteAllUserAction, and it cannot be aborted.
     */
    public static class PasteAsLinkAllUserAction extends ClientUserAction {
        
        private TreeDataNode targetNode;

        public PasteAsLinkAllUserAction(UIContext uiContext, TreeDataNode node) {
            super(uiContext, UIText.DE("Als Verknüpfung einfügen"));
            this.targetNode = node;
            setAccelerator(LNKeyStroke.PASTE_AS_REFERENCE);
        }

        @Override
        protected void doExecute(ActionEvent e) {

            IdentifiableViewArrayClipboardContent clip = IdentifiableViewArrayClipboardContent.fromClipboard();
            if (clip == null) {
                return;
            }
            IdentifiableView[] pastedViews = clip.getArray();

            try {
                UIText confirmationTxt = UIText
                        .iif(pastedViews.length == 1)
                        .thenDE("Element wird eingefügt...")
                        .otherwise("Elemente werden eingefügt...")
                        .build();
                
                // The whole clipboard array is sent in one request, keyed by the target's object
                // ID.
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), confirmationTxt, () -> {
                    ServletAccess
                            .get(NodeServlet.class)
                            .executeWritingAddChildrenAsLinks(targetNode.getObjectID(), pastedViews);
                });
                if (clip.isCut()) {
                    clip.stringToClipboard();
                }
            }
            catch (ServerAccessException exc) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), exc);
            }
            catch (Exception exc) {
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(getName())
                        .withMessage(LNException.getMessageDataFrom(exc))
                        .withThrowable(exc)
                        .show();
                throw exc;
            }
        }

        public TreeDataNode getNode() {
            return this.targetNode;
        }
    }

    /**
     * Shows a properties dialog whose generator class is given by name. A new generator instance
     * is created by reflection on every execution.
     */
    public static class ShowNodePropertiesUserAction extends ClientUserAction {
        
        private AppFrameViewConfig config;
        private TreeDataNode node;
        private String dialogClassName;
        private boolean includeDetails;
        
        public ShowNodePropertiesUserAction(UIContext uiContext, AppFrameViewConfig config, TreeDataNode node, String dialogClassName) {
            this(uiContext, config, node, dialogClassName, true);
        }
        
        public ShowNodePropertiesUserAction(UIContext uiContext, AppFrameViewConfig config, TreeDataNode node, String dialogClassName, boolean includeDetails) {
            super(uiContext, UIText.DE("Eigenschaften"));
            setAccelerator(LNKeyStroke.PROPERTIES);
            
            this.config = config;
            this.node = node;
            this.dialogClassName = dialogClassName;
            this.includeDetails = includeDetails;
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            // Class.forName plus newInstance needs the named class to be reachable and to have an
            // accessible no-argument constructor. If it does not implement
            // NodePropertiesDialogGenerator, the cast throws ClassCastException. A missing class
            // is only logged as fatal, while instantiation or access failures are wrapped in a
            // RuntimeException.
            try {
                ((NodePropertiesDialogGenerator)Class.forName(this.dialogClassName).newInstance())
                        .generate(getUIContext().getUiContainer().getXWindow(), getUIContext(), node, config, includeDetails)
                        .show();
                
            }
            catch (ClassNotFoundException exc) {
                Logger.fatal(Text.NIL, exc);
            }
            catch (InstantiationException | IllegalAccessException exc) {
                throw new RuntimeException(exc);
            }
            
        }
    }

    /**
     * Lets the user reorder a parent's children. It reads them from the server, shows the sorting
     * dialog, and sends the chosen order with an alphabetical-sorting state. The last dialog
     * result is kept in sortResult for getResult().
     */
    public static class SortChildrenUserAction<T extends IdentifiableView> extends ClientUserAction {

        private T parentView;
        private ResultMap<String> sortResult;
        protected boolean sortChildren;
        protected boolean alwaysAlphabeticallySortingAvailable;
        protected Comparator<T> comparator;

        public SortChildrenUserAction(UIContext uiContext, T parent, boolean sortChildren, boolean alwaysAlphabeticallySortingAvailable) {
            this(uiContext, UIName.DE("Reihenfolge festlegen"), parent, sortChildren, alwaysAlphabeticallySortingAvailable);
        }

        public SortChildrenUserAction(UIContext uiContext, @NotNull Data name, T parent, boolean sortChildren, boolean alwaysAlphabeticallySortingAvailable) {
            super(uiContext, name, Symbol.SORT_16);
            this.parentView = parent;
            this.sortChildren = sortChildren;
            this.alwaysAlphabeticallySortingAvailable = alwaysAlphabeticallySortingAvailable;
            setAccelerator(LNKeyStroke.SORT);
        }

        /**
         * The comparator goes to the dialog together with the sortChildren flag. It stays null
         * until it is set, and it must be set before doExecute for the dialog to receive it.
         */
        public void setComparator(Comparator<T> comparator) {
            this.comparator = comparator;
        }

        protected T getParent() {
            return this.parentView;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            try {
                @SuppressWarnings("unchecked")
                List<T> children = ServletAccess
                        .get(MiscServlet.class)
                        .readChildrenList(parentView.getObjectID());
                
                SortingDialogCreator.Builder dialogBuilder = new SortingDialogCreator.Builder();

                sortResult = dialogBuilder.setUiContext(getUIContext())
                        .setAlwaysAlphabeticallySortingAvailable(alwaysAlphabeticallySortingAvailable)
                        .setAlwaysAlphabeticallySortingActive(sortChildren, comparator)
                        .setElements(children)
                        .show();

                // On cancel, sortResult still holds the cancelled dialog result, and nothing is
                // sent to the server.
                if (sortResult.wasDialogCanceled()) {
                    return;
                }

                final FolderServlet.AlphabeticallySortType alphabeticallySortType;

                // There are three states. When always-alphabetical sorting is offered, the
                // dialog's Boolean entry selects SELECTED or DESELECTED. Otherwise NOT_SUPPORTED
                // is sent whatever the dialog returned. A missing entry would fail when it is
                // unboxed.
                if (alwaysAlphabeticallySortingAvailable) {
                    alphabeticallySortType = (Boolean) sortResult.get("isAlwaysAlphabeticallySortingActive") ?
                            FolderServlet.AlphabeticallySortType.SELECTED : FolderServlet.AlphabeticallySortType.DESELECTED;

                }
                else {
                    alphabeticallySortType = FolderServlet.AlphabeticallySortType.NOT_SUPPORTED;
                }

                SortActionUtil.createAndExecuteActionServletSortAction(
                        getUIContext(),
                        alphabeticallySortType, parentView, stripAll(sortResult.get("sortedChildren"))
                );
            }
            catch (ServerAccessException ex) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public List<T> getResult() {
            return sortResult.get("sortedChildren");
        }

        @SuppressWarnings("unchecked")
        protected List<T>  stripAll(List<? extends T> views) {
            List<T> permutedNodesWithoutDetails = new ArrayList<>();
            for (T node : views) {
                permutedNodesWithoutDetails.add((T) node.strip());
            }
            return permutedNodesWithoutDetails;
        }
    }

    /**
     * Edits a node's name, symbol and row format in one dialog. If the node has an attribute for
     * the current locale, that attribute is shown and saved as the name. Otherwise the node's
     * global name is shown, and a name conflict is handled.
     */
    public static class ShowBasicPropertiesUserAction extends ClientUserAction {
        
        private TreeDataNode node;
        private boolean editName;
        private boolean editSymbol;
        private final Data title;
        
        public ShowBasicPropertiesUserAction(UIContext uiContext, TreeDataNode node, @NotNull Data title) {
            this(uiContext, node, true, true, title);
        }
        
        public ShowBasicPropertiesUserAction(UIContext uiContext, TreeDataNode node, boolean editName, boolean editSymbol, @NotNull Data title) {
            super(uiContext, UIText.DE("Eigenschaften"));
            
            this.node = node;
            this.editName = editName;
            this.editSymbol = editSymbol;
            this.title = title;
            setAccelerator(LNKeyStroke.PROPERTIES);
        }
        
        @Override
        protected void doExecute(ActionEvent e) {

            SarahClientModelLocaleManager localeManager = getLocaleManager();
            Map<String, Object> attributes = localeManager.getAttributes(node.getObjectID());

            if (hasLocaleAttribute(attributes)) {
                String s = (String) attributes.get(localeManager.getKey());
                showPropertiesDialog(Name.TYPE.convert(Text.safeValueOf(s)), this.node.getSymbol(),
                        this.node.getRowFormatID(), this.title, this::saveProperties);
            }
            else {
                showPropertiesDialog(this.node.getNameData().translateToName(),
                        this.node.getSymbol(), this.node.getRowFormatID(), this.title,
                        property -> saveNameAndProperties(property, false));
            }
        }

        /**
         * The editName and editSymbol flags decide what the dialog allows to be edited. A null
         * property means the user cancelled, and nothing is saved.
         */
        private void showPropertiesDialog(@NotNull Name name, @NotNull Symbol symbol, int rowFormatID,
                @NotNull Data title,
                @NotNull Consumer<LNBasicPropertiesDialogCreator.BasicProperty> fun) {

            LNBasicPropertiesDialogCreator.BasicProperty property = LNBasicPropertiesDialogCreator.showDialog(getUIContext(),
                    this.editName, this.editSymbol, name, symbol, rowFormatID, title, this.node.getObjectID());

            if (property != null) {
                fun.accept(property);
            }
        }

        /**
         * First updates the node on FolderServlet, keeping its original name data with the force
         * flag set to true, and sends the new symbol and row format. Only then is the entered name
         * written as the locale attribute inside a please-wait dialog. The first call runs without
         * a please-wait dialog. An error in either call is shown, and no retry follows.
         */
        private void saveProperties(LNBasicPropertiesDialogCreator.BasicProperty property){
            try {
                ServletAccess
                        .get(FolderServlet.class)
                        .updateIdentifiable(node.getObjectID(), node.getOriginalNameData(), true,
                                this.editName, property.getSymbol(), this.editSymbol, property.getRowFormatID());

                ServerAccessRunnable runnable = () -> ServletAccess
                        .get(DefaultIdentifiableServlet.class)
                        .updateIdentifiableAttribute(node.getObjectID(), property.getName().stringValue(), getLocaleManager().getKey());
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(),
                        UIText.DE("Die Änderungen werden gespeichert..."), runnable);
            }
            catch(ServerAccessException e){
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
            }
        }

        /**
         * Saves the entered name, symbol and row format. On "NameAlreadyInUse", yes retries with
         * forceNameUpdate true. No reopens the dialog with the rejected values, and a save from
         * that dialog always forces the name. Other errors only show a dialog.
         */
        private void saveNameAndProperties(LNBasicPropertiesDialogCreator.BasicProperty property, boolean forceNameUpdate){
            try {
                ServletAccess
                        .get(FolderServlet.class)
                        .updateIdentifiable(node.getObjectID(), property.getName(), forceNameUpdate,
                                this.editName, property.getSymbol(), this.editSymbol, property.getRowFormatID());
            }
            catch (ServerAccessException e) {
                if (Util.equals(e.getErrorCode(), "NameAlreadyInUse")) {
                    boolean show = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(), e.getMessageData());

                    // doAnyway is true exactly when the user chose yes, so the dialog reopens only
                    // after a no.
                    boolean doAnyway = false;
                    if (show) {
                        doAnyway = true;
                        saveNameAndProperties(property, true);
                    }
                    if(!doAnyway){
                        showPropertiesDialog(property.getName(), property.getSymbol(), property.getRowFormatID(),
                                this.title, newProperty -> saveNameAndProperties(newProperty, true));
                    }
                }
                else {
                    LNExceptionDialogCreator.newDialog(getUIContext())
                            .withTitle(UIText.DE("Fehler bei Aktion-Ausführung"))
                            .withMessage(e.getMessageData())
                            .withThrowable(e)
                            .show();
                }
            }
        }
    }

    /**
     * Resizes the application frame to a width and height the user enters. The dialog always
     * starts at 942 by 634, not at the frame's current size.
     */
    public static class ResizeApplicationFrameUserAction extends ClientUserAction {

        private static final int DEFAULT_WIDTH = 942;
        private static final int DEFAULT_HEIGHT = 634;
        private static final int MIN_HEIGHT = 600;
        private static final int MIN_WIDTH = 400;

        private Bounds sizeBounds;
        private UIContainer container;

        public ResizeApplicationFrameUserAction(UIContainer container) {
            super(container.getUIContext(), UIText.DE("Größe festlegen"));
            this.container = container;
            Bounds screenBounds = container.getXWindow().getScreenBounds();
            // The screen bounds are read once, when the action is built. The dialog receives the
            // minimums of 400 wide and 600 high together with the screen's width and height.
            this.sizeBounds = Bounds.valueOf(MIN_WIDTH, MIN_HEIGHT, screenBounds.width, screenBounds.height);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            LNTwoNumbersInputDialogCreator.Result result = LNTwoNumbersInputDialogCreator
                    .showDialog(getUIContext(),
                            UIText.DE("Größe ändern"),
                            UIText.DE("Breite:"),
                            DEFAULT_WIDTH,
                            UIText.DE("Höhe:"),
                            DEFAULT_HEIGHT,
                            sizeBounds);

            if (result.wasDialogCanceled()) {
                return;
            }

            // Applies the entered size to the container without further checks.
            container.setSize(result.getWidth(), result.getHeight());
        }
    }

    /**
     * Opens the password dialog in the mode that checks the old password, labelled with the user's
     * display name. The dialog itself carries out the whole change.
     */
    public static class ChangePasswordForCurrentUserAction extends ClientUserAction {
        
        private UserTreeDataNode userNode;
        
        public ChangePasswordForCurrentUserAction(UIContext uiContext, UserTreeDataNode userNode) {
            super(uiContext, UIText.DE("Kennwort ändern"));
            this.userNode = userNode;
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            String loginName = DisplayDataFormatContextManager
                    .toDisplayString(userNode.getNameData());
            UserPasswordDialogCreator.showDialog(getUIContext(), UserPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_CHECK_OLD_MODE,
                    userNode, loginName);
        }
    }

    /**
     * Changes a user's password from the client, using the expired mode when the password has
     * expired. It loops until the server accepts the new password or the user cancels.
     */
    public static class ChangePasswordUserAction extends ClientUserAction {
        
        private final UserTreeDataNode userNode;
        private final boolean expired;
        
        public ChangePasswordUserAction(UIContext uiContext, UserTreeDataNode userNode, boolean expired) {
            super(uiContext, UIText.DE("Kennwort ändern"));
            this.userNode = userNode;
            this.expired = expired;
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            if (userNode == null) {
                // A null user node raises an IllegalStateException before any dialog is shown.
                throw new IllegalStateException("User has to be set, if oldPassword wont be verified.");
            }
            
            showExpiredDialog();
        }
        
        private void showExpiredDialog() {
            while (true) {
                UserPasswordDialogCreator.DialogMode mode = expired ? UserPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_MODE_IS_EXPIRED : UserPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_MODE;
                @NotNull GenericResult<EncodedPassword> result =
                        UserPasswordDialogCreator.showDialog(getUIContext(), mode,
                                userNode, null);
    
                if (result.wasDialogCanceled()) {
                    return;
                }
    
                EncodedPassword insertedPassword = result.getResult();
                
                try {
                    String loginName = userNode.getLoginName();
                    // Reads the user's salt from the server by login name and hashes the entered
                    // password on the client. Only the hash, the object ID and the expired flag go
                    // to UserServlet.
                    byte[] salt = getAccessBridge().getVirtualSocket().readSalt(loginName);
                    PasswordHash passwordHash = PasswordHasher.hash(insertedPassword, salt);
                    
                    ServletAccess
                            .get(UserServlet.class).updatePassword(userNode.getObjectID(), passwordHash, expired);
                    
                    LNOptionPane.showInformationMessage(getUIContext().getUiContainer(),
                            UIText.DE("Kennwort ändern"),
                            UIText.DE("Das Kennwort wurde geändert!"));
                    break;
                }
                catch (ServerAccessException exc) {
                    // A "PasswordUnchanged" error gets its own message, and any other error gets
                    // an exception dialog. In both cases the loop goes on and the password dialog
                    // opens again.
                    if (Util.equals(exc.getErrorCode(), "PasswordUnchanged")) {
                        LNOptionPane.showErrorMessage(getUIContext().getXWindow(),
                                UIText.DE("Kennwort ändern"),
                                UITextBlock.DE("Das neue Kennwort entspricht dem alten Kennwort.\n" +
                                "Bitte geben Sie ein neues Kennwort ein!"));
                    }
                    else {
                        LNExceptionDialogCreator.newDialog(getUIContext())
                                .withTitle(UIText.DE("Kennwort ändern"))
                                .withMessage(exc.getMessageData())
                                .withThrowable(exc)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Extends AbstractUserAction directly and overrides execute, not doExecute. The admin password
     * dialog does all the work.
     */
    public static class ChangePasswordForAdminAction extends AbstractUserAction {
        
        public ChangePasswordForAdminAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Kennwort ändern"));
        }

        protected void execute(ActionEvent e) {
            AdminPasswordDialogCreator.showDialog(getUIContext());
        }
    }

    /**
     * Administrator variant of the password change. It reads the password security configuration
     * on every pass of the loop and gives it to the dialog, then sends the entered password
     * through AdminUserServlet.
     */
    public static class ChangePasswordAdminUserAction extends ClientUserAction {
        
        private final UserTreeDataNode userNode;
        private final boolean expired;

        public ChangePasswordAdminUserAction(UIContext uiContext, UserTreeDataNode userNode, boolean expired) {
            super(uiContext, UIText.DE("Kennwort ändern"));
            this.userNode = userNode;
            this.expired = expired;
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            if (userNode == null) {
                throw new IllegalStateException("User has to be set, if oldPassword wont be verified.");
            }
            
            UserPasswordDialogCreator.DialogMode mode = expired ? UserPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_MODE_IS_EXPIRED : UserPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_MODE;
            
            
            while (true) {

                PasswordSecurityConfiguration config;
                
                try {
                    config = ServletAccess.get(AdminUserServlet.class).executeReadPasswordSecurityConfiguration();
                }
                catch (ServerAccessException exc) {
                    // If the security configuration cannot be read, the ServerAccessException is
                    // wrapped in an IllegalStateException, which ends the action without a dialog.
                    throw new IllegalStateException(exc);
                }
                @NotNull GenericResult<EncodedPassword> result =
                        UserPasswordDialogCreator.showDialog(getUIContext(), mode,
                                userNode, null, config);
    
                if (result.wasDialogCanceled()) {
                    return;
                }
    
                EncodedPassword insertedPassword = result.getResult();
                
                try {
                    // This uses the admin servlet, unlike ChangePasswordUserAction; the servlet
                    // hashes the password with the user's salt itself.
                    ServletAccess
                            .get(AdminUserServlet.class).executeUpdatePassword(userNode.getObjectID(), insertedPassword, expired);
                    
                    LNOptionPane.showInformationMessage(getUIContext().getUiContainer(),
                            UIText.DE("Kennwort ändern"),
                            UIText.DE("Das Kennwort wurde geändert!"));
                    break;
                }
                catch (ServerAccessException exc) {
                    // Handled the same way as in ChangePasswordUserAction: the message is shown
                    // and the dialog opens again on the next pass.
                    if (Util.equals(exc.getErrorCode(), "PasswordUnchanged")) {
                        LNOptionPane.showErrorMessage(getUIContext().getXWindow(),
                                UIText.DE("Kennwort ändern"),
                                UITextBlock.DE("Das neue Kennwort entspricht dem alten Kennwort.\n" +
                                "Bitte geben Sie ein neues Kennwort ein!"));
                    }
                    else {
                        LNExceptionDialogCreator.newDialog(getUIContext())
                                .withTitle(UIText.DE("Kennwort ändern"))
                                .withMessage(exc.getMessageData())
                                .withThrowable(exc)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Creates a backup of the current model. It asks for encryption options and a target file,
     * then the server writes the backup under a generated name and the client downloads it into
     * the chosen file.
     */
    public static class BackupModelUserAction extends ClientUserAction {
        
        public BackupModelUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Datensicherung durchführen"), Symbol.SAVE_16);
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            ModelKey modelKey = getAccessBridge().getModelKey();

            BackupEncryptionDialogCreator.EncryptionResult encryptionResult = BackupEncryptionDialogCreator
                    .showForFinancialClient(getUIContext().getUiContainer().getXWindow(), getUIContext(), modelKey);
            if (encryptionResult.wasDialogCanceled()) {
                return;
            }
            // The server-side name is "backupModel" followed by the current milliseconds, e.g.
            // "backupModel123" for a clock value of 123. The backup and the download use this same
            // name.
            String fileName = "backupModel" + System.currentTimeMillis();
            File filePath = LisaFileSupport.checkFileForWriting(encryptionResult.getResult(), "lnarc",
                    getUIContext().getUiContainer().getXWindow());
            // A null path, meaning no writable file was chosen, only calls
            // executeRemoveDownloadKey for the generated name. No backup is made.
            if (filePath == null) {
                try {
                    ServletAccess.get(GeneralSessionPlainServlet.class).executeRemoveDownloadKey(fileName);
                }
                catch (ServerAccessException exc) {
                    ServerAccessUIUtil.showErrorMessage(getUIContext(), exc);
                }
            }
            else {
                // A custom password is passed only when the user chose one. Otherwise null goes to
                // backupModel.
                EncryptionPassword password = encryptionResult.isUseCustomPassword() ? encryptionResult.getPassword() : null;

                // Runs in a fixed order inside the please-wait dialog: view configs are updated
                // and stored, the server writes the backup, the file is downloaded synchronously,
                // and then success is reported. A failure at any step skips the later steps.
                Runnable r = () -> {
                    try {
                        getAccessBridge().updateAndStoreViewConfigs(false);
                        getAccessBridge().getVirtualSocket().backupModel(modelKey, fileName, password, false);
                        getAccessBridge().getFileDownloadService().downloadFromServerSynchronously(getUIContext(), fileName,
                                filePath, false);
                        LNOptionPane.showInformationMessage(getUIContext().getUiContainer(),
                                UIText.DE("Datensicherung"),
                                UIText.textDE("Die Datensicherung der Datenbank '%1' wurde erzeugt!")
                                        .param("%1", modelKey.getName())
                                        .build());
                    }
                    catch (ServerAccessException exc) {
                        LNOptionPane.showErrorMessage(getUIContext().getUiContainer(), Text.NIL,
                                LNException.getMessageDataFrom(exc));
                    }
                    catch (IOException exc) {
                    LNExceptionDialogCreator.newDialog(getUIContext())
                            .withTitle(Text.NIL)
                            .withMessage(LNException.getMessageDataFrom(exc))
                            .withThrowable(exc)
                            .show();
                    }
                };
                // The wait dialog runs r while showing the model name. The final argument is null.
                PleaseWaitFactory.showDialog(getUIContext(),
                        UIText.textDE("Die Datensicherung der Datenbank '%1' wird durchgeführt...")
                                .param("%1", modelKey.getName())
                                .build(),
                        r, null);

            }
        }
    }

    /**
     * Opens the shortcut creation dialog for desktop or another target. The action is hidden when
     * shortcut creation is not available.
     */
    public static class CreateShortcutsUserAction extends ClientUserAction {
        
        public static boolean isAvailable() {
            return ShortcutCreationDialogCreator.isAvailable();
        }
        
        private final boolean forDesktop;
        
        public CreateShortcutsUserAction(UIContext uiContext, boolean forDesktop) {
            super(uiContext, UIText.DE("Verknüpfung erstellen"));
            this.forDesktop = forDesktop;
            // Visibility is fixed once, when the action is built, from
            // ShortcutCreationDialogCreator.isAvailable().
            setVisible(isAvailable());
        }
        
        @Override
        protected void doExecute(ActionEvent e) {
            ShortcutCreationDialogCreator.showDialog(getUIContext(), forDesktop);
        }
    }
    
}
