/*
 * Edits a task through TaskNodeDPSectionModel: initDPSection binds each widget to a model key and
 * builds the five stacked panels, activate starts the listener and the sub-widgets and shows the
 * current state and logs, and deactivate undoes that registration. The section must be initialised
 * before activate or setUsableComponents, because the description source and editor and the
 * user-list editors exist only after initDPSection. One property listener keeps the state row, the
 * log list and the milestone panel's visibility in step with the model. setUsableComponents
 * switches editing on or off for every panel, but the state links take the opposite setting.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.MaturityDayRangeField;
import com.calnolio.sarah.client.task.widgets.NavigationPointPathPanel;
import com.calnolio.sarah.client.task.widgets.PriorityComboBox;
import com.calnolio.sarah.client.task.widgets.TaskMilestoneAndActionsViewer;
import com.calnolio.sarah.client.task.widgets.TaskMilestoneConfigurationPanel;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.client.task.widgets.UserSelectionListEditorPanel;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.shared.datamodel.task.TaskLogContainer;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section of a task (TaskNodeDPSectionModel): its name, its project folder's path, its
 * state with the links that change it (each asking for a log entry, to which files may be
 * attached), priority and run time, its milestones (the next ones and actions, and all of them),
 * its assignees and watchers, its description and its log entries.
 */
public class TaskNodeDPSection extends DPSection {

    /**
     * Keys used by several widgets as well as by the listener and by activate/deactivate; each
     * must match the key the model stores its value under.
     */
    private static final String STATE_KEY = "KEY_state";
    private static final String WORK_LOG_LIST_KEY = "KEY_workLogList";
    private static final String MATURITY_DAY_RANGE_KEY = "KEY_maturityDayRange";

    private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
    private final LNLabel stateLabel = LNLabel.createEmptyText();
    /**
     * Shared with milestoneViewer, and the source of the state label's text and symbol and of the
     * state links.
     */
    private final TaskStateManager stateManager = new TaskStateManager();
    private final PanelComboBoxModel priorityModel = new PanelComboBoxModel();
    private final PanelCheckBox maturityCheckBox = new PanelCheckBox(UIText.DE("Laufzeit:"));
    private final MaturityDayRangeField maturityField = new MaturityDayRangeField(true);
    private final NavigationPointPathPanel pathPanel = new NavigationPointPathPanel();
    private final TaskMilestoneAndActionsViewer milestoneViewer = new TaskMilestoneAndActionsViewer(stateManager);
    private final TaskMilestoneConfigurationPanel milestoneConfigPanel = new TaskMilestoneConfigurationPanel();
    private final FormPanel milestonePanel = new FormPanel(UIText.DE("Meilensteine"), true);
    private final FormPanel assigneePanel = new FormPanel(UIText.DE("Bearbeiter und Beobachter"), true);
    /**
     * Null until initDPSection creates them; setUsableComponents relies on both.
     */
    private UserSelectionListEditorPanel assigneeEditor;
    private UserSelectionListEditorPanel watcherEditor;
    private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
    private final FormPanel descriptionPanel = new FormPanel(UIText.DE("Beschreibung"), true);
    private final FormPanel logPanel = new FormPanel(UIText.DE("Arbeitsprotokoll"), true);
    private final InnerFormPanel logList = new InnerFormPanel();
    /**
     * The panels currently in logList, kept so they can be deactivated and made usable or unusable
     * without searching the Swing tree.
     */
    private final List<TaskLogPanel> logPanels = new ArrayList<>();
    private TaskLogMediaDocumentSource descriptionSource;
    private EditableHTMLEditor descriptionEditor;
    /**
     * The last value passed to setUsableComponents, so panels rebuilt by showLogs get the current
     * editing state.
     */
    private boolean usable;

    /**
     * One listener for three keys, dispatched by property name; activate registers it and
     * deactivate removes the same instance.
     */
    private final PropertyChangeListener listener = evt -> {
        if (STATE_KEY.equals(evt.getPropertyName())) {
            showState();
        } else if (WORK_LOG_LIST_KEY.equals(evt.getPropertyName())) {
            // Rebuilds every log panel instead of patching the list.
            showLogs();
        } else if (TaskNodeDPSectionModel.hasMaturityDayRangeKey.equals(evt.getPropertyName())) {
            // as in the new-task dialog, milestones only with a run time
            milestonePanel.setVisible(Boolean.TRUE.equals(model.get(TaskNodeDPSectionModel.hasMaturityDayRangeKey)));
        }
    };

    @Override
    public void initDPSection() {
        nameField.setModelAndKey(model, "name");
        priorityModel.setModelAndKey(model, "KEY_priority");
        maturityCheckBox.setModelAndKey(model, TaskNodeDPSectionModel.hasMaturityDayRangeKey);
        maturityField.setModelAndKey(model, MATURITY_DAY_RANGE_KEY);
        // The cast requires the model to be a TaskNodeDPSectionModel, the class that
        // getDPSectionModelClass names.
        stateManager.setModelAndKey((TaskNodeDPSectionModel) model, STATE_KEY);
        pathPanel.init(model, "KEY_navigationPath", context);
        // The viewer and the configuration panel read the same milestone key together with the run
        // time and state keys.
        milestoneViewer.initForEditor(model, "KEY_mileStoneSet", MATURITY_DAY_RANGE_KEY, STATE_KEY);
        milestoneConfigPanel.initForEditor(model, "KEY_mileStoneSet", MATURITY_DAY_RANGE_KEY,
                TaskNodeDPSectionModel.hasMaturityDayRangeKey, STATE_KEY);
        // the texts of the new-task dialog
        assigneeEditor = new UserSelectionListEditorPanel(context,
                UIText.DE("Die folgenden Personen d\u00fcrfen diese Aufgabe bearbeiten:"),
                UIText.DE("Ich m\u00f6chte diese Aufgabe bearbeiten"),
                UIText.DE("Ich m\u00f6chte diese Aufgabe nicht mehr bearbeiten"));
        watcherEditor = new UserSelectionListEditorPanel(context,
                UIText.DE("Die folgenden Personen beobachten diese Aufgabe:"),
                UIText.DE("Ich m\u00f6chte diese Aufgabe beobachten"),
                UIText.DE("Ich m\u00f6chte die Aufgabe nicht mehr beobachten"));
        assigneeEditor.setModelAndKey(model, "KEY_assignedUserList");
        watcherEditor.setModelAndKey(model, "KEY_watcherList");
        // The description is edited through this source, which activate and deactivate attach to
        // and detach from the model.
        descriptionSource = new TaskLogMediaDocumentSource(model, "KEY_description");
        descriptionEditor = new EditableHTMLEditor(context, descriptionSource, new DefaultSarahHTMLEditorConfig());

        // The state row holds the state label, then one column per link the state manager offers.
        InnerFormPanel statePanel = new InnerFormPanel();
        HorizontalFormFlowLayout stateLayout = HorizontalFormFlowLayout.createEmbeddedDefault(statePanel);
        stateLayout.addColumn(stateLabel);
        for (LNHyperlink link : stateManager.getHyperlinks()) {
            stateLayout.addColumn(link);
        }
        // General grid: column 0 holds the captions and column 1 the fields; rows 0 to 4 hold
        // name, project folder, state, priority and run time. In row 4 the checkbox takes the
        // caption's place.
        generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 0, nameField, FormPanel.HORIZONTAL_FILL);
        generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Projektordner:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 1, pathPanel);
        generalPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Status:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 2, statePanel);
        generalPanel.add(0, 3, LNLabel.createCaption(UIText.DE("Priorit\u00e4t:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 3, new PriorityComboBox(priorityModel));
        generalPanel.add(0, 4, maturityCheckBox);
        generalPanel.add(1, 4, maturityField);
        // Spare width goes to the field column.
        generalPanel.addColToFillIfSpaceAvailable(1);
        milestonePanel.add(0, 0, milestoneViewer, FormPanel.BOTH_FILL);
        milestonePanel.add(0, 1, milestoneConfigPanel, FormPanel.BOTH_FILL);
        milestonePanel.setVerticalGapBefore(milestoneConfigPanel, FormGap.GAP_BETWEEN_ROWS);
        milestonePanel.addColToFillIfSpaceAvailable(0);
        FormPanel assigneeEditorPanel = new FormPanel(UIText.DE("Bearbeiter:"), false);
        assigneeEditorPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        assigneeEditorPanel.add(0, 0, assigneeEditor, FormPanel.BOTH_FILL);
        assigneeEditorPanel.addColToFillIfSpaceAvailable(0);
        FormPanel watcherEditorPanel = new FormPanel(UIText.DE("Beobachter:"), false);
        watcherEditorPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        watcherEditorPanel.add(0, 0, watcherEditor, FormPanel.BOTH_FILL);
        watcherEditorPanel.addColToFillIfSpaceAvailable(0);
        assigneePanel.add(0, 0, assigneeEditorPanel, FormPanel.BOTH_FILL);
        assigneePanel.add(0, 1, watcherEditorPanel, FormPanel.BOTH_FILL);
        assigneePanel.setVerticalGapBefore(watcherEditorPanel, FormGap.GAP_BETWEEN_ROWS);
        assigneePanel.addColToFillIfSpaceAvailable(0);
        descriptionPanel.add(0, 0, descriptionEditor, FormPanel.BOTH_FILL);
        descriptionPanel.addColToFillIfSpaceAvailable(0);
        logPanel.add(0, 0, logList, FormPanel.BOTH_FILL);
        logPanel.addColToFillIfSpaceAvailable(0);

        // The order of addRow is the top-to-bottom order of the panels.
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        layout.addRow(generalPanel);
        layout.addRow(milestonePanel);
        layout.addRow(assigneePanel);
        layout.addRow(descriptionPanel);
        layout.addRow(logPanel);
    }

    @Override
    public void activate() {
        super.activate();
        // Listeners are added before showState and showLogs, so changes made during or after the
        // first display are also shown.
        model.getPropertyChangeFacade().addPropertyChangeListener(STATE_KEY, listener);
        model.getPropertyChangeFacade().addPropertyChangeListener(WORK_LOG_LIST_KEY, listener);
        model.getPropertyChangeFacade().addPropertyChangeListener(TaskNodeDPSectionModel.hasMaturityDayRangeKey, listener);
        priorityModel.activate();
        maturityField.activate();
        milestoneViewer.activate();
        milestoneConfigPanel.activate();
        // The listener only reacts to later changes, so the current value is applied here: TRUE
        // shows the milestones, while FALSE or null hides them.
        milestonePanel.setVisible(Boolean.TRUE.equals(model.get(TaskNodeDPSectionModel.hasMaturityDayRangeKey)));
        descriptionSource.activate(model);
        // Called after the sub-widgets are activated so the first display reflects the current
        // model values.
        showState();
        showLogs();
        // the milestone editor tells its keys again on activation, which is no edit
        model.propHasChanged().set(false);
    }

    @Override
    public void deactivate() {
        // Removes the same listener instance under the same keys as activate, so no updates reach
        // an inactive section.
        model.getPropertyChangeFacade().removePropertyChangeListener(STATE_KEY, listener);
        model.getPropertyChangeFacade().removePropertyChangeListener(WORK_LOG_LIST_KEY, listener);
        model.getPropertyChangeFacade().removePropertyChangeListener(TaskNodeDPSectionModel.hasMaturityDayRangeKey, listener);
        maturityField.deactivate();
        milestoneViewer.deactivate();
        milestoneConfigPanel.deactivate();
        descriptionSource.deactivate(model);
        logPanels.forEach(panel -> panel.deactivate(model));
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // Stored for showLogs, which applies it to newly created log panels.
        this.usable = usable;
        generalPanel.setUsable(usable);
        // the state changes by its links, each saved on its own while the section is not edited
        for (LNHyperlink link : stateManager.getHyperlinks()) {
            // The links take the opposite of the editing flag: with usable true (section being
            // edited) they are off, and with false they are on.
            link.setUsable(!usable);
        }
        stateManager.updateHyperLinks();
        milestonePanel.setUsable(usable);
        milestoneConfigPanel.updateVisiblity();
        assigneePanel.setUsable(usable);
        // the lists' own parts: the editor answers for its links, which it may also show outside editing
        boolean writeAccess = model.getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS;
        for (UserSelectionListEditorPanel editor : List.of(assigneeEditor, watcherEditor)) {
            editor.setUsable(usable);
            // For components the editor claims as its own, the editor decides usability from write
            // access and the editing flag; every other component simply gets the value
            // updateUsability passes down.
            LNSwingUtilities.updateUsability(editor, (component, newUsable) -> editor.isUsableCallbackComponent(component)
                    ? editor.shouldSetUsable(component, writeAccess, usable) : newUsable, usable);
            editor.updateVisibleComponents(writeAccess, usable, true);
        }
        descriptionEditor.setUsable(usable);
        logPanels.forEach(panel -> panel.setUsable(usable));
    }

    @Override
    public Data getTitle() {
        Object name = model.get("name");
        // Data is returned as is, null gives Text.NIL and anything else gives its toString text;
        // for example, the String "Report" becomes Text.valueOf("Report").
        return name instanceof Data ? (Data) name : name == null ? Text.NIL : Text.valueOf(name.toString());
    }

    @Nullable
    public HelpID getHelpID() {
        // A fixed help ID, the same for every task.
        return HelpID.create("TaskNodeDPSection");
    }

    @Override
    public Class getDPSectionModelClass() {
        return TaskNodeDPSectionModel.class;
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        // A new title component is created on each call.
        return new DetailPanelTitleComponent[] {new ChangeEventDetailPanelTitleComponent(context)};
    }

    private void showState() {
        // Label text and symbol come from the state manager; the links are then updated to fit the
        // state shown.
        stateLabel.setText(stateManager.getStateName());
        stateLabel.setSymbol(stateManager.getSymbol());
        stateManager.updateHyperLinks();
    }

    /** One panel a log entry; a removed one leaves the list of the model (saved with the section). */
    private void showLogs() {
        // Old panels are deactivated before being dropped, as deactivate does for the current
        // ones.
        logPanels.forEach(panel -> panel.deactivate(model));
        logPanels.clear();
        logList.removeAll();
        // A new layout is created on the emptied list for each rebuild.
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(logList);
        // A null list yields no panels. Each element must be a TaskLogContainer, or the cast in
        // the loop throws.
        List<?> logs = (List<?>) model.get(WORK_LOG_LIST_KEY);
        for (Object log : logs == null ? List.of() : logs) {
            TaskLogPanel panel = new TaskLogPanel((TaskLogContainer) log, model);
            panel.addRemoveListener(container -> {
                // Copies the model's current list, not the one read when the panel was built, and
                // removes the first equal entry. The copy is then set as the new value. For
                // example, [a, b, c] with b removed sets [a, c], and the listener on that key can
                // then rebuild the panels.
                List<Object> remaining = new ArrayList<>((List<?>) model.get(WORK_LOG_LIST_KEY));
                remaining.remove(container);
                model.set(WORK_LOG_LIST_KEY, remaining);
            });
            panel.setUsable(usable);
            logPanels.add(panel);
            layout.addRow(panel);
        }
        // Swing needs revalidate and repaint after the children of a shown container change.
        logList.revalidate();
        logList.repaint();
    }
}
