/*
 * A panel that edits a list of users stored under a key of a PanelModel, shown in a ListEditor,
 * with links that let the current user add or remove themselves. setModelAndKey must run before
 * anything reads the list; it builds the inner UserListEditorModel, which reads and writes
 * model.get(key) and, after every change, fires a property change for that key and sets which link
 * is shown. When the panel is not usable and the model is a TaskNodeDPSectionModel, the add and
 * remove links lock and reload the section, change the list and commit at once; otherwise they
 * only change the list.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModelListener;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.task.TaskNodeDPSectionModel;
import com.calnolio.sarah.client.user.UserSelectionField;
import com.calnolio.sarah.client.user.UserSelectionFieldConfig;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

public class UserSelectionListEditorPanel extends InnerFormPanel {

    private final LNLabel emptyTextLabel = LNLabel.createEmptyText();
    private final LNHyperlink addUserLink = new LNHyperlink();
    private final LNHyperlink removeUserLink = new LNHyperlink();
    /**
     * When false, the add and remove links take the lock themselves and commit their own change.
     */
    private boolean usable;
    private PanelModel model;
    private String key;
    private final UIContext uIContext;
    private final ListEditor listEditor = new ListEditor();
    /**
     * Null until setModelAndKey runs.
     */
    private UserListEditorModel editorModel;

    public UserSelectionListEditorPanel(UIContext uIContext, @NotNull Data<UIText> emptyText, @NotNull Data<UIText> addUserText, @NotNull Data<UIText> removeUserText) {
        this.uIContext = uIContext;
        buildLayout(emptyText, addUserText, removeUserText);
    }

    public void setModelAndKey(PanelModel model, String key) {
        if (model == null || key == null) {
            throw new NullPointerException("null not allowed!");
        }

        this.model = model;
        this.key = key;

        // editorModel eregnitzen
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // The format is cloned because the model constructor installs a user selection cell editor
        // on it.
        editorModel = new UserListEditorModel(format);

        listEditor.setModel(editorModel);
        // Sets the initial link state, because the listener below only reacts to later changes.
        editorModel.refreshLinks();
        editorModel.addModelListener(new ListEditorModelListener() {
            @Override
            public void modelChanged() {
                editorModel.refreshLinks();
            }

            @Override
            public void columnValueChanged(int col) {
            }
        });
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    /**
     * Links are usable outside write mode, or in write mode only with write access; for example,
     * write mode without access gives false. Any other component needs write access.
     */
    public boolean shouldSetUsable(Usable component, boolean hasWriteAccess, boolean isWriteModus) {
        if (component == addUserLink) {
            return !isWriteModus || hasWriteAccess;
        } else if (component == removeUserLink) {
            return !isWriteModus || hasWriteAccess;
        } else {
            return hasWriteAccess;
        }
    }

    /**
     * The add link shows only in write mode when the current user is absent, and the remove link
     * only when the user is present and isForceRefresh is true. The editor's usability can be kept
     * or turned off here, but never turned on.
     */
    public void updateVisibleComponents(boolean hasWriteAccess, boolean isWriteModus, boolean isForceRefresh) {

        final boolean isInTaskNodeUserList = getUserList().contains(getAccessBridge().getUser());

        listEditor.setUsable(hasWriteAccess && listEditor.isUsable());
        addUserLink.setVisible(!isInTaskNodeUserList && isWriteModus);
        removeUserLink.setVisible(isInTaskNodeUserList && isForceRefresh);
    }

    public boolean isUsableCallbackComponent(Usable component) {
        return component == addUserLink || component == removeUserLink;
    }

    private List getUserList() {
        // Raw list read straight from the model; requires setModelAndKey to have run.
        return (List) model.get(key);
    }

    private void buildLayout(@NotNull Data<UIText> emptyText, @NotNull Data<UIText> addText, @NotNull Data<UIText> removeText) {
        addUserLink.addActionListener((ActionEvent actionEvent) -> addUser());
        removeUserLink.addActionListener((ActionEvent actionEvent) -> removeUser());
        emptyTextLabel.setText(emptyText);
        addUserLink.setText(addText);
        removeUserLink.setText(removeText);

        // Row 0 holds the empty-text label across three columns. Row 1 holds the editor and, in
        // column 1, both links, of which refreshLinks shows only one. Row 1 grows when space
        // allows and can shrink down to 20.
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        int row = 0;
        layout.add(0, row, 3, 1, emptyTextLabel);
        ++row;
        layout.add(0, row, listEditor, FormPanel.NORTH_FILL);
        layout.add(1, row, addUserLink, FormPanel.LABEL_EAST);
        layout.add(1, row, removeUserLink, FormPanel.LABEL_EAST);

        layout.addRowToFillIfSpaceAvailable(row);
        layout.setRowToCrunchIfNecessary(row, 20);
    }

    private TaskNodeDPSectionModel lockAndLoadModel() throws LockingException, LoadDataException {
        // A null return tells the caller to edit the list without committing.
        if (!usable && model instanceof TaskNodeDPSectionModel) {
            TaskNodeDPSectionModel dpSectionModel = (TaskNodeDPSectionModel) model;
            try {
                dpSectionModel.lockPanelData();
                dpSectionModel.loadData();

                return dpSectionModel;
            } catch (LockingException ex) {
                // The dialog reports the lock failure, and rethrowing stops the caller before it
                // changes anything.
                LNExceptionDialogCreator.newDialog(uIContext).withTitle(UIText.DE("Locking fehlgeschlagen!")).withMessage(LNException.getMessageDataFrom(ex)).withThrowable(ex).show();
                throw ex;
            } catch (LoadDataException ex) {
                // A failed load rolls back the locked section before the error is logged and
                // rethrown.
                dpSectionModel.abortChanges();
                Logger.fatal(ex);
                throw ex;
            }
        }

        return null;
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance());
    }

    private void removeUser() {
        final TaskNodeDPSectionModel dpSectionModel;
        try {
            // Errors were already reported in lockAndLoadModel, so the click does nothing more.
            dpSectionModel = lockAndLoadModel();
        } catch (LockingException | LoadDataException ignore) {
            return;
        }

        editorModel.removeNode(getAccessBridge().getUser());
        if (dpSectionModel != null) {
            // Committing then clearing the changed flag keeps the section from showing as unsaved
            // after this immediate edit.
            dpSectionModel.commitChanges();
            dpSectionModel.propHasChanged().set(false);
        }
    }

    private void addUser() {
        final TaskNodeDPSectionModel dpSectionModel;
        try {
            dpSectionModel = lockAndLoadModel();
        } catch (LockingException | LoadDataException ignore) {
            return;
        }

        // Appends at the end: with 3 users the new row goes to index 3.
        editorModel.insertRow(((List) model.get(key)).size(), getAccessBridge().getUser());
        if (dpSectionModel != null) {
            dpSectionModel.commitChanges();
            dpSectionModel.propHasChanged().set(false);
        }
    }

    private final class UserListEditorModel extends SimplePanelModelListEditorModel<TreeDataNode> {

        private UserListEditorModel(LNCellFormat cellFormat) {
            // Reads the outer model and key, so it must be built after setModelAndKey has set
            // them.
            super(model, key, UIText.DE("Benutzer (DE:EZ)"), cellFormat, new LNTableCellType("userSelection"));
            configureCellEditor(cellFormat);
        }

        private void configureCellEditor(LNCellFormat cellFormat) {
            final UserSelectionField cellEditor = new UserSelectionField();
            cellEditor.initSelectionField(UserSelectionFieldConfig.USER_OR_USERGROUP_OR_NULL, null);
            cellFormat.setCellEditor(cellEditor);
        }

        private void refreshLinks() {
            List users = getList();
            final boolean isInTaskNodeUserList = users.contains(getAccessBridge().getUser());

            addUserLink.setVisible(!isInTaskNodeUserList);
            removeUserLink.setVisible(isInTaskNodeUserList);
        }

        @Override
        protected void fireModelChanged() {
            super.fireModelChanged();
            // Besides the editor's own listeners, notifies listeners on the panel model that the
            // list under this key has changed.
            model.firePropertyChange(key);
            refreshLinks();
        }

        private void removeNode(TreeDataNode node) {
            // Removes the row holding the first entry equal to node.
            int ind = getList().indexOf(node);

            List<Integer> rows = new ArrayList();
            rows.add(ind);
            removeRows(rows);
        }
    }

}
