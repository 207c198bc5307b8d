/*
 * Shows one task log entry as a header line with the creation and last change stamps and edit,
 * delete and collapse buttons, above an HTML editor for its description. The panel owns a
 * TaskLogPanelModel for the log container and a TaskLogMediaDocumentSource bound to the
 * description key, so the editor follows the model. Editing runs lock, load, dialog and commit on
 * the model; a changed description stamps the last change user, day and time, and one shared
 * listener refreshes the header from those stamps. The collapsed state is kept in the user view
 * config and reaches the panel through that listener while it is activated.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.application.viewconfig.UserViewConfig;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.shared.datamodel.task.TaskLogContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.util.LockingException;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/**
 * Panel for one entry in the list of task logs.
 */
public class TaskLogPanel extends InnerFormPanel implements Usable {

    /**
     * Keys of the panel model: the header is built from the creation and last change keys, and
     * DESCRIPTION_KEY holds the MediaDocument shown in the editor.
     */
    private static final String CREATION_USER_KEY = "key_creationUser";
    private static final String CREATION_DAY_KEY = "key_creationDay";
    private static final String CREATION_TIME_KEY = "key_creationTime";
    private static final String LAST_CHANGE_USER_KEY = "key_lastChangeUser";
    private static final String LAST_CHANGE_DAY_KEY = "key_lastChangeDay";
    private static final String LAST_CHANGE_TIME_KEY = "key_lastChangeTime";
    private static final String DESCRIPTION_KEY = "key_description";
    
    private final LNLabel infoLabel = LNLabel.createEmptyText();
    private final LNButton editButton = LNButton.createToolbarButton(Text.NIL, Symbol.EDIT_16, UIText.DE("Bearbeiten"));
    private final LNButton deleteButton = LNButton.createToolbarButton(Text.NIL, Symbol.DELETE_16, UIText.DE("Löschen"));
    /**
     * Its icon and tooltip are set by updateCollapseState.
     */
    private final LNButton collapseButton = LNButton.createToolbarButton(Text.NIL, Symbol.NIL, Text.NIL);
    private TaskLogMediaDocumentSource mediaDocumentSource;
    private EditableHTMLEditor editor;
    private TaskLogPanelModel panelModel;

    private boolean usable;
    /**
     * Guards activate and deactivate so the media document source and the view config listener are
     * registered at most once, even though update calls activate every time.
     */
    private boolean activated;

    public interface RemoveLogActionListener {
        /**
         * Remove a container.
         */
        void performRemoveAction(TaskLogContainer container);
    }

    private List<RemoveLogActionListener> removeListeners = new ArrayList<RemoveLogActionListener>();

    /**
     * One listener serves both the panel model keys and the user view config: a description change
     * stamps the last change, the collapsed set refreshes icon and editor visibility, and any
     * other key, i.e. the stamps, rebuilds the header.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (DESCRIPTION_KEY.equals(evt.getPropertyName())) {
                // comment change -> touch last change stamp
                touchLastChange();
            } else if ("taskLogCollapsedSet".equals(evt.getPropertyName())) {
                updateCollapseState();
            } else {
                // ensure info label is correctly updated
                infoLabel.setText(buildInfoText());
            }
        }
    };
    private final DetailPanelContext context;

    TaskLogPanel(TaskLogContainer container, DPSectionModel parent) {

        this.panelModel = new TaskLogPanelModel(container, parent);

        // add listeners to keys they depend on
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(DESCRIPTION_KEY, propertyListener);
        // Because the stamp keys are registered, the writes in touchLastChange rebuild the header
        // text.
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(LAST_CHANGE_USER_KEY, propertyListener);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(LAST_CHANGE_DAY_KEY, propertyListener);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(LAST_CHANGE_TIME_KEY, propertyListener);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(CREATION_USER_KEY, propertyListener);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(CREATION_DAY_KEY, propertyListener);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(CREATION_TIME_KEY, propertyListener);

        context = parent.getContext();

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every registered listener receives the same container; the panel itself removes
                // nothing.
                for (RemoveLogActionListener listener : removeListeners) {
                    listener.performRemoveAction(panelModel.getLogContainer());
                }
            }
        });

        collapseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String key = panelModel.getLogKey();

                // delegate setting of the state to the singleton user-config, changes to
                // this object will be propagated via listener mechanism
                UserViewConfig config = UIController.getInstance().getUserViewConfig();
                if (config.isTaskLogCollapsed(key)) {
                    config.expandTaskLog(key);
                } else {
                    config.collapseTaskLog(key);
                }

            }
        });

        // add listener to delegate edit action-event:
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editDescription();
            }
        });

        // Order matters: the source needs the model, the editor needs the source, activate
        // registers the source on the model and loads the current description into it, and
        // updateCollapseState sets the editor's visibility, so each must exist before the next
        // step.
        mediaDocumentSource = new TaskLogMediaDocumentSource(panelModel, DESCRIPTION_KEY);
        editor = new EditableHTMLEditor(context, mediaDocumentSource, new DefaultSarahHTMLEditorConfig());
        activate(parent);
        infoLabel.setText(buildInfoText());
        updateCollapseState();
        buildLayout();
        
    }
    
    private void editDescription() {
        try {
            // The data is locked before it is loaded; a LockingException shows an error dialog and
            // a LoadDataException discards pending changes and is logged, and in both cases no
            // edit dialog opens.
            panelModel.lockPanelData();
            panelModel.loadPanelData();
        } catch (LockingException le) {
            LNExceptionDialogCreator.newDialog(context)
                    .withTitle(UIText.DE("Locking fehlgeschlagen!"))
                    .withMessage(LNException.getMessageDataFrom(le))
                    .withThrowable(le)
                    .show();
            return;
        } catch (LoadDataException e) {
            panelModel.abortChanges();
            Logger.fatal(e);
            return;
        }

        MediaDocument initialValue = (MediaDocument) panelModel.get(DESCRIPTION_KEY);
        ResultMap result = EditTaskLogDialogCreator.showEditCommentDialog(this, context, buildInfoText(), initialValue);

        // A cancelled dialog ends the edit through abortChanges without committing.
        if (result.wasDialogCanceled()) {
            panelModel.abortChanges();
            return;
        }

        MediaDocument updatedValue = (MediaDocument) result.get("mediaDocument");
        // Only a description that differs from the current one by Util.equals is written and
        // stamped, so confirming an unchanged text commits without a new last change stamp.
        if (!Util.equals(panelModel.get(DESCRIPTION_KEY), updatedValue)) {
            panelModel.set(DESCRIPTION_KEY, updatedValue);
            // comment change -> touch last change stamp
            touchLastChange();
        }

        // Runs on every confirmed dialog, whether or not the description changed, and the changed
        // flag is reset afterwards.
        panelModel.commitChanges();
        panelModel.resetChangedFlag();

    }

    /**
     * Activates the listeners for this panel. Only activate if not done before.
     */
    public void activate(DPSectionModel model) {
        if (!activated) {
            mediaDocumentSource.activate(model);

            // Listening for "taskLogCollapsedSet" only while activated keeps deactivated panels
            // from reacting to collapse changes.
            UIController.getInstance().getUserViewConfig().getPropertyChangeFacade().addPropertyChangeListener(
                "taskLogCollapsedSet", propertyListener);
            activated = true;
        }
    }

    /**
     * Deactivates the listeners for this panel. Only deactivate if activated before.
     */
    public void deactivate(DPSectionModel model) {
        if (activated) {
            mediaDocumentSource.deactivate(model);

            UIController.getInstance().getUserViewConfig().getPropertyChangeFacade().removePropertyChangeListener(
                "taskLogCollapsedSet", propertyListener);
            activated = false;
        }
    }

    void update(TaskLogContainer logContainer, DPSectionModel parent) {

        // A null container hides the panel but keeps its model; activate still runs and does
        // nothing if the panel is already active.
        if (logContainer == null) {
            setVisible(false);
        } else {
            panelModel.update(logContainer);
        }
        activate(parent);
    }

    /* (non-Javadoc)
     * @see com.calnolio.lisa.widgets.Usable#setUsable(boolean)
     */
    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        editor.setUsable(usable);
        editButton.setUsable(panelModel.canEdit());
        // The edit button appears only when the panel is not usable and hasFullAccess2 is false,
        // and is enabled by canEdit alone. Delete is enabled when usable with hasFullAccess2, or
        // without hasFullAccess2 but with canEdit; e.g. usable = false with hasFullAccess2 = true
        // gives a disabled delete button.
        editButton.setVisible(!usable && !panelModel.hasFullAccess2());
        deleteButton.setUsable(usable && panelModel.hasFullAccess2() ||
            ((!panelModel.hasFullAccess2() && panelModel.canEdit())));

        deleteButton.setVisible(panelModel.canView());
        collapseButton.setUsable(true); // always 
    }

    /* (non-Javadoc)
     * @see com.calnolio.lisa.widgets.Usable#isUsable()
     */
    @Override
    public boolean isUsable() {
        return usable;
    }

    void addRemoveListener(RemoveLogActionListener listener) {
        removeListeners.add(listener);
    }

    public void removeMyActionRemoveListener(RemoveLogActionListener listener) {
        removeListeners.remove(listener);
    }

    TaskLogPanelModel getPanelModel() {
        return panelModel;
    }

    private void buildLayout() {
        FormLayout layout = FormLayout.createNoGap(this);

        layout.add(0, 0, infoLabel, FormLayout.HORIZONTAL_FILL);
        layout.add(1, 0, editButton, FormLayout.EAST);
        layout.add(2, 0, deleteButton, FormLayout.EAST);
        layout.add(3, 0, collapseButton, FormLayout.EAST);
        // The editor spans all four columns of the second row under the header; column 0, the info
        // label, takes spare width and may be crunched down to 20 when space is short.
        layout.add(0, 1, 4, 1, editor, FormLayout.BOTH_FILL);

        layout.addColumnToFillIfSpaceAvailable(0);
        layout.setColumnToCrunchIfNecessary(0, 20);
    }

    /**
     * Stamps the current user from the access bridge, today and the current time of day; each set
     * fires propertyListener and so refreshes the header.
     */
    private void touchLastChange() {

        panelModel.set(LAST_CHANGE_USER_KEY, getAccessBridge().getUser());
        panelModel.set(LAST_CHANGE_DAY_KEY, Date.today());
        panelModel.set(LAST_CHANGE_TIME_KEY, DateTime.now().getTimeOfDay());
    }

    @NotNull
    private UIText buildInfoText() {
        Object creator = panelModel.get(CREATION_USER_KEY);
        Object lastChange = panelModel.get(LAST_CHANGE_USER_KEY);
        TimeOfDay creationTime = (TimeOfDay) panelModel.get(CREATION_TIME_KEY);
        TimeOfDay changeTime = (TimeOfDay) panelModel.get(LAST_CHANGE_TIME_KEY);
        UIText date;
        UIText result;

        // When creator, creation day and creation time all equal the last change values, the entry
        // counts as never changed and the header shows only the creation stamp; otherwise it adds
        // the last change day, time and user. Both forms put the creator in bold before the date
        // text.
        if (Util.equals(panelModel.get(CREATION_USER_KEY), panelModel.get(LAST_CHANGE_USER_KEY))
            && Util.equals(panelModel.get(CREATION_DAY_KEY), panelModel.get(LAST_CHANGE_DAY_KEY))
            && Util.equals(panelModel.get(CREATION_TIME_KEY), panelModel.get(LAST_CHANGE_TIME_KEY))) {

            date = UIText.textDE("Erstellt am %1 (%2 h)")
                .param("%1", (Date) panelModel.get(CREATION_DAY_KEY))
                .param("%2", Text.safeValueOf(TimeFormats.HH_MM.format(creationTime).encode()))
                .build();

            result = UIText.textGlobal("<html><b>%1</b> - %2</html>")
                .param("%1", Text.safeValueOf(creator.toString()))
                .param("%2", date)
                .build();

        } else {

            date = UIText.textDE("Erstellt am %1 (%2 h), zuletzt geändert am %3 (%4 h) von %5")
                .param("%1", (Date) panelModel.get(CREATION_DAY_KEY))
                .param("%2", Text.safeValueOf(TimeFormats.HH_MM.format(creationTime).encode()))
                .param("%3", (Date) panelModel.get(LAST_CHANGE_DAY_KEY))
                .param("%4", Text.safeValueOf(TimeFormats.HH_MM.format(changeTime).encode()))
                .param("%5", Text.safeValueOf(lastChange.toString()))
                .build();

            result = UIText.textGlobal("<html><b>%1</b> - %2</html>")
                .param("%1", Text.safeValueOf(creator.toString()))
                .param("%2", date)
                .build();
        }
        return result;
    }

    private void updateCollapseState() {
        
        boolean collapsed = UIController.getInstance().getUserViewConfig().isTaskLogCollapsed(panelModel.getLogKey());
        // Collapsed shows the expand symbol and expanded the collapse symbol; collapsing hides
        // only the editor, so header and buttons stay visible.
        collapseButton.setIcon(collapsed ? Symbol.FOLDER_EXPAND_16 : Symbol.FOLDER_COLLAPSE_16);
        collapseButton.setToolTipText(collapsed ? UIText.DE("Arbeitsprotokoll aufklappen") : UIText.DE("Arbeitsprotokoll zuklappen"));
        editor.setVisible(!collapsed);
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the singleton inside doPrivileged, so the lookup runs with this class's own
        // permissions rather than those of its callers.
        return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>() {
            @Override
            public SarahAccessBridge run() {
                return SarahAccessBridge.getInstance();
            }
        });
    }

}
