/*
 * Builds and shows OK/Cancel dialogs for a task log entry: a new comment, an edit of an existing
 * comment, or a comment attached to a task state change. Each static show method makes a fresh
 * instance and runs one init method, which creates the HTML editor and then lays out the shared
 * panels. It shows the dialog, then reads the editor's document and the chosen state into a
 * ResultMap under "mediaDocument" and "selectedState", next to the cancel flag. Both values are
 * read even after a cancel, so callers must check the flag. Only the state change variant offers a
 * state: a combo box when the target state has several delegates, otherwise a label for the single
 * one.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;
import com.calnolio.sarah.shared.datamodel.task.TaskState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.ui_data.ColorStore;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public final class EditTaskLogDialogCreator {

    private UIContext context;
    /**
     * Both states stay null in the two comment variants, so getSelectedState returns null there.
     */
    private TaskState toState = null;
    private TaskState fromState = null;
    /**
     * Each init method must create this before calling layoutComponents, which adds it to the
     * description panel.
     */
    private EditableHTMLEditor htmlEditor;

    private final FormPanel statusPanel = new FormPanel(UIText.DE("Status"), true);
    private final FormPanel descriptionPanel = new FormPanel(UIText.DE("Beschreibung"), true);
    private final LNLabel userLabel = LNLabel.createEmptyText();
    private final LNLabel newStateCaption = LNLabel.createCaption(UIText.DE("Neuer Status:"));
    private final LNLabel selectedStateLabel = LNLabel.createEmptyText();

    private final DefaultLNComboBoxModel stateComboBoxModel = new DefaultLNComboBoxModel();
    /**
     * Shares stateComboBoxModel and is filled and shown only when a state change has more than one
     * delegate state.
     */
    private final ListSelectionField stateSelectionField = new ListSelectionField(stateComboBoxModel);

    private final LNPanel contentPanel = new LNPanel();

    /**
     * Shows each TaskState with its display name and its symbol icon from TaskStateManager; any
     * other value, such as null when nothing is selected, gets empty text.
     */
    private ListCellRenderer stateCellRenderer = new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof TaskState) {
                TaskState state = (TaskState) value;
                setText(DisplayDataFormatContextManager.toDisplayString(state.getStateName()));
                Symbol symbol = TaskStateManager.getSymbol(state.byteValue());
                setIcon(IconService.get().createIcon(symbol));
            } else {
                setText("");
            }

            return this;
        }
    };


    /**
     * The status panel is hidden, so the result's selectedState is null; the editor starts with an
     * empty document.
     */
    static ResultMap<String> showNewCommentDialog(XComponent parentComponent, UIContext context) {

        EditTaskLogDialogCreator creator = new EditTaskLogDialogCreator(context);
        creator.initNewComment();
        XWindow owner = parentComponent.getXWindowOrNull();
        UIText title = UIText.DE("Neuen Kommentar anlegen");
        XOKCancelDialog dlg = createOKCancelDialog(context, creator.contentPanel, owner, title);
        dlg.show();

        ResultMap<String> result = new ResultMap<String>(dlg.isCanceled());
        result.set("mediaDocument", creator.getMediaDocument());
        result.set("selectedState", creator.getSelectedState());

        return result;
    }


    /**
     * The editor opens on the given document, and userText names the author above it.
     */
    static ResultMap<String> showEditCommentDialog(XComponent parentComponent, UIContext context, @NotNull UIText userText, MediaDocument document) {

        EditTaskLogDialogCreator creator = new EditTaskLogDialogCreator(context);
        creator.initEditComment(userText, document);
        XWindow owner = parentComponent.getXWindowOrNull();
        UIText title = UIText.DE("Kommentar bearbeiten");
        XOKCancelDialog dlg = createOKCancelDialog(context, creator.contentPanel, owner, title);
        dlg.show();

        ResultMap<String> result = new ResultMap<String>(dlg.isCanceled());
        result.set("mediaDocument", creator.getMediaDocument());
        result.set("selectedState", creator.getSelectedState());

        return result;
    }



    /**
     * The title comes from the from/to pair, so fromState and toState must both be non-null here.
     */
    public static ResultMap<String> showDialogForStateChange(XComponent parentComponent, UIContext context,
                                                             TaskState fromState, TaskState toState) {
        EditTaskLogDialogCreator creator = new EditTaskLogDialogCreator(context);
        creator.initStateChange(fromState, toState);

        XWindow owner = parentComponent.getXWindowOrNull();

        UIText title = TaskStateManager.getToStateName(fromState.byteValue(), toState.byteValue());
        XOKCancelDialog dlg = createOKCancelDialog(context, creator.contentPanel, owner, title);
        dlg.show();

        ResultMap<String> result = new ResultMap<String>(dlg.isCanceled());
        result.set("mediaDocument", creator.getMediaDocument());
        result.set("selectedState", creator.getSelectedState());

        return result;
    }

    /**
     * The builder returned by owner is cast back to OKCancelDialogBuilder so content, title and
     * create can be chained on it.
     */
    @NotNull
    private static XOKCancelDialog createOKCancelDialog(UIContext context, XComponent contentPanel, XWindow owner, UIText title) {
        //noinspection unchecked
        return ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(context)
                .owner(owner))
                .content(contentPanel)
                .title(title)
                .create();
    }

    private EditTaskLogDialogCreator(UIContext context) {
        this.context = context;
    }

    /**
     * Each changed embedded file gets its local file zipped together with a checksum. If reading
     * or zipping that file fails, its zipped data is cleared and the file stays in the document.
     * hasChanged throws no IOException, so the outer catch only hands on runtime exceptions.
     */
    private MediaDocument getMediaDocument() {
        MediaDocument mediaDocument = htmlEditor.getHTMLEditor().getHTMLEditorDocument().createMediaDocument(false);
        Iterator objectIterator = mediaDocument.objectIterator();
        while (objectIterator.hasNext()) {
            MediaDocumentObject mediaObject = (MediaDocumentObject) objectIterator.next();
            try {
                // Only changed objects that are files get zipped data; every other object is left
                // as the editor produced it.
                if (mediaObject.hasChanged() && mediaObject instanceof MediaDocumentFile) {
                    MediaDocumentFile mediaFile = (MediaDocumentFile) mediaObject;
                    try {
                        File localFile = mediaFile.getLocalFile();
                        mediaFile.setZippedData(FileUtil.zip(localFile), FileUtil.calculateCheckSum(localFile));
                    } catch (IOException e) {
                        mediaFile.setZippedData(null, null);
                    }
                }
            } catch (RuntimeException e) {
                throw sneakyThrow(e);
            }
        }
        return mediaDocument;
    }

    /**
     * Example: if toState has the delegates [A] for fromState, A is returned; with [A, B] the
     * combo box selection is returned; with none, or with toState null, toState itself is
     * returned.
     */
    private TaskState getSelectedState() {
        if (toState != null && toState.getDelegateTaskStates(fromState).length > 0) {
            if (toState.getDelegateTaskStates(fromState).length == 1) {
                return toState.getDelegateTaskStates(fromState)[0];
            }
            return (TaskState) stateComboBoxModel.getSelectedItem();

        } else {
            return toState;
        }
    }


    /**
     * layoutComponents hides the user label, and this path does not show it again, so the bold
     * user name is set but not visible.
     */
    private void initNewComment() {
        statusPanel.setVisible(false);

        htmlEditor = new EditableHTMLEditor(context, new DefaultSarahMediaDocumentSource(), new DefaultSarahHTMLEditorConfig());
        htmlEditor.setUsable(true);

        userLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        userLabel.setText(getAccessBridge().getUser().toData());

        layoutComponents();
        contentPanel.setPreferredSize(new Dimension(500, 350));
    }

    private void initEditComment(@NotNull UIText userText, MediaDocument document) {
        statusPanel.setVisible(false);

        DefaultSarahMediaDocumentSource mediaDocSource = new DefaultSarahMediaDocumentSource(document);
        htmlEditor = new EditableHTMLEditor(context, mediaDocSource, new DefaultSarahHTMLEditorConfig());
        htmlEditor.setUsable(true);

        userLabel.setText(userText);

        layoutComponents();

        userLabel.setVisible(true);
        // Width is at least 500 and grows to the laid-out width, and height is fixed at 350; a
        // preferred width of 620 gives 620×350, and one of 400 gives 500×350.
        contentPanel.setPreferredSize(new Dimension(Math.max(500, contentPanel.getPreferredSize().width), 350));
    }


    /**
     * toState must yield at least one delegate for fromState, because the single-state branch
     * reads index 0.
     */
    private void initStateChange(TaskState fromState, TaskState toState) {
        this.toState = toState;

        htmlEditor = new EditableHTMLEditor(context, new DefaultSarahMediaDocumentSource(), new DefaultSarahHTMLEditorConfig());
        htmlEditor.setUsable(true);

        layoutComponents();

        // Made visible only after layoutComponents, since that method hides the caption.
        newStateCaption.setVisible(true);
        this.fromState = fromState;

        TaskState[] possibleToStates = toState.getDelegateTaskStates(fromState);
        // More than one delegate lets the user choose in the combo box; exactly one is shown
        // read-only in the label with its icon.
        if (possibleToStates.length > 1) {
            List items = new ArrayList(possibleToStates.length);
            items.addAll(Arrays.asList(possibleToStates));
            stateComboBoxModel.setItemList(items);

            stateSelectionField.setVisible(true);
            stateSelectionField.setRenderer(stateCellRenderer);
        } else {
            Symbol icon = TaskStateManager.getSymbol(possibleToStates[0].byteValue());
            selectedStateLabel.setIcon(IconService.get().createIcon(icon));
            selectedStateLabel.setText(possibleToStates[0].getStateName());
            selectedStateLabel.setVisible(true);
            stateSelectionField.setVisible(false);
        }

        contentPanel.setPreferredSize(new Dimension(500, 350));
    }

    /**
     * Hides all optional labels; each init method shows the ones it needs afterwards, so it must
     * run before those setVisible calls. The label and the combo box share cell (1,0), and
     * visibility decides which one shows.
     */
    private void layoutComponents() {
        contentPanel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));

        selectedStateLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);


        newStateCaption.setVisible(false);
        selectedStateLabel.setVisible(false);
        userLabel.setVisible(false);

        statusPanel.add(0, 0, newStateCaption);
        statusPanel.add(1, 0, selectedStateLabel);
        statusPanel.add(1, 0, stateSelectionField);

        descriptionPanel.add(0, 0, userLabel);
        descriptionPanel.add(0, 1, htmlEditor, FormPanel.BOTH_FILL);
        descriptionPanel.addColToFillIfSpaceAvailable(0);
        descriptionPanel.addRowToFillIfSpaceAvailable(1);

        VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(contentPanel);
        flowLayout.addRow(statusPanel);
        flowLayout.addFillableRow(descriptionPanel);

        // Deferred with invokeLater so the focus request runs after the current event work, once
        // the panel exists; the null checks guard against an editor that was never built.
        SwingUtilities.invokeLater(() -> {
            if (null != htmlEditor && null != htmlEditor.getHTMLEditor()) {
                htmlEditor.getHTMLEditor().requestFocus();
            }
        });
    }


    /**
     * The singleton is fetched inside doPrivileged, so the lookup runs with this code's own
     * permissions.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // return type only lets callers write "throw sneakyThrow(e)", and the method never
        // returns.
        throw (T) thrown;
    }
}
