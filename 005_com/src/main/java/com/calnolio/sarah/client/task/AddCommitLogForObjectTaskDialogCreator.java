/*
 * Shows a modal dialog where the user picks a new task state from two radio buttons and writes a
 * description in an embedded HTML editor, then returns both as a Result. The static showDialog
 * builds a creator, whose constructor lays out every component, and hands its content panel to an
 * OK/Cancel dialog. It then blocks in show and afterwards reads the state and, only when
 * confirmed, the media document. Before that document is returned, each changed file attachment in
 * it gets its zipped data and checksum.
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
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;
import com.calnolio.sarah.shared.datamodel.task.TaskState;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.ButtonGroup;

import lombok.SneakyThrows;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

public final class AddCommitLogForObjectTaskDialogCreator {

    /**
     * UI context that owns the dialog and is passed to the HTML editor.
     */
    private final UIContext                      context;

    private EditableHTMLEditor                   editor;
    /**
     * The two buttons stand for task states 1 and 2; their labels come from TaskStateManager, and
     * getState maps the selection back to the same bytes.
     */
    private final LNRadioButton                  stateOneButton = new LNRadioButton(
            (Data) TaskStateManager.getStateName((byte) 1));
    private final LNRadioButton                  stateTwoButton = new LNRadioButton(
            (Data) TaskStateManager.getStateName((byte) 2));
    private final LNPanel                        contentPanel   = new LNPanel();
    /**
     * showDialog reads this while building the dialog, so the constructor must already have set it
     * through initComponents.
     */
    private boolean                              cancelButtonVisible = false;

    public static Result showDialog(UIContext context, TaskState currentTaskState) {
        AddCommitLogForObjectTaskDialogCreator creator = new AddCommitLogForObjectTaskDialogCreator(
                context, currentTaskState);
        // The builder takes the cancel visibility here; when it is false, the dialog shows no
        // cancel button.
        XOKCancelDialog dlg = ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(context).owner(context)
                .title((Data) UIText.DE("Arbeitsfortschritt protokollieren")).content(creator.contentPanel)
                .minimumSize(500, 400)).okayButtonText((Data) UIText.DE("\u00c4nderungen protokollieren"))
                .okayButtonIcon(Symbol.OK_16)
                .cancelButtonText((Data) UIText.DE("\u00c4nderungen nicht protokollieren"))
                .cancelButtonIcon(Symbol.DELETE_16).cancelButtonVisible(creator.cancelButtonVisible).create();
        dlg.show();
        // State and document are collected after show returns. The document only when the dialog
        // was confirmed, so a read error of an attachment cannot break a cancel.
        return new Result(dlg.isCanceled(), creator.getState(),
                dlg.isCanceled() ? null : creator.getMediaDocument());
    }

    private AddCommitLogForObjectTaskDialogCreator(UIContext context, TaskState currentTaskState) {
        this.context = context;
        initComponents(currentTaskState);
    }

    /**
     * SneakyThrows lets the IOException from reading an attachment leave this method undeclared,
     * so callers get it unchecked.
     */
    @SneakyThrows
    public MediaDocument getMediaDocument() {
        MediaDocument mediaDocument = editor.getHTMLEditor().getHTMLEditorDocument()
                .createMediaDocument(false);
        // Only objects that are flagged as changed and are files are processed; the rest stay as
        // the editor produced them. For each such file, the zipped data and the checksum are both
        // computed from the same local file.
        for (Iterator it = mediaDocument.objectIterator(); it.hasNext();) {
            MediaDocumentObject object = (MediaDocumentObject) it.next();
            if (object.hasChanged() && ((Object) object instanceof MediaDocumentFile)) {
                MediaDocumentFile file = (MediaDocumentFile) (Object) object;
                try {
                    File localFile = file.getLocalFile();
                    file.setZippedData(FileUtil.zip(localFile), FileUtil.calculateCheckSum(localFile));
                } catch (IOException ex) {
                    // On read failure the error is passed on, so no document without its
                    // attachment data is returned.
                    throw ex;
                }
            }
        }
        return mediaDocument;
    }

    /**
     * Any case other than button one selected, including neither being selected, yields state 2.
     */
    public TaskState getState() {
        if (stateOneButton.isSelected()) {
            return new TaskState((byte) 1);
        } else {
            return new TaskState((byte) 2);
        }
    }

    // //////////////////////////////////
    // init
    // //////////////////////////////////

    private void initComponents(TaskState currentTaskState) {
        // A current state of 0 hides the cancel button, so the dialog then offers only the confirm
        // button; any other state shows both.
        cancelButtonVisible = (currentTaskState.byteValue() != 0);

        editor = new EditableHTMLEditor(context, new DefaultSarahMediaDocumentSource(),
                new DefaultSarahHTMLEditorConfig());
        editor.setUsable(true);

        // The group makes the two buttons mutually exclusive, and preselecting button one means an
        // untouched dialog returns state 1.
        ButtonGroup g = new ButtonGroup();
        g.add(stateOneButton);
        g.add(stateTwoButton);
        stateOneButton.setSelected(true);

        buildLayout();
    }

    // //////////////////////////////////
    // layout
    // //////////////////////////////////

    private void buildLayout() {
        // create panels
        FormPanel stateAndMessagePanel = new FormPanel((Data) UIText.DE("Status"), true);
        FormPanel commitLogPanel = new FormPanel((Data) UIText.DE("Beschreibung"), true);

        // create components
        LNLabel commitLogMessageSelectorLabel = new LNLabel(
                (Data) UIText.DE("Wie weit sind Sie mit der Aufgabe fortgeschritten?"));
        commitLogMessageSelectorLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

        InnerFormPanel buttonGroupPanel = new InnerFormPanel();

        VerticalFormFlowLayout buttonGroupLayout = VerticalFormFlowLayout
                .createForRadioButtons(buttonGroupPanel);

        buttonGroupLayout.addRow(stateOneButton);
        buttonGroupLayout.addRow(stateTwoButton);

        // layout components
        stateAndMessagePanel.add(0, 0, 2, 1, commitLogMessageSelectorLabel);

        // The question label spans both columns of row 0, while row 1 puts a caption in column 0
        // and the radio button panel in column 1.
        stateAndMessagePanel.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Neuer Status:")),
                FormPanel.LABEL_WEST);
        stateAndMessagePanel.add(1, 1, buttonGroupPanel);

        // The editor fills its panel, and marking column and row 0 as fillable lets it take extra
        // space when the dialog grows.
        commitLogPanel.add(0, 0, editor, FormPanel.BOTH_FILL);
        commitLogPanel.addColToFillIfSpaceAvailable(0);
        commitLogPanel.addRowToFillIfSpaceAvailable(0);

        VerticalFormFlowLayout contentPanelLayout = VerticalFormFlowLayout
                .createEmbeddedDefault(contentPanel);

        contentPanelLayout.addRow(stateAndMessagePanel);
        // Only the description panel is a fillable row, so extra dialog height goes to the editor
        // rather than to the state selection.
        contentPanelLayout.addFillableRow(commitLogPanel);
    }

    // //////////////////////////////////
    // result
    // //////////////////////////////////

    public static class Result extends DialogResult {

        /**
         * On a canceled dialog the document is null, while the state still reflects the radio
         * buttons at close time.
         */
        private TaskState    state;
        private MediaDocument  mediaDocument;

        public Result(boolean canceled, TaskState state, MediaDocument mediaDocument) {
            super(canceled);
            this.state = state;
            this.mediaDocument = mediaDocument;
        }

        public TaskState getState() {
            return state;
        }

        public MediaDocument getMediaDocument() {
            return mediaDocument;
        }
    }
}
