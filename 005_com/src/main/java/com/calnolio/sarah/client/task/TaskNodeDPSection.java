package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.MaturityDayRangeField;
import com.calnolio.sarah.client.task.widgets.PriorityComboBox;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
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
 * Detail panel section of a task (TaskNodeDPSectionModel): its name, its state with the links that
 * change it (each asking for a log entry, to which files may be attached), priority and run time,
 * its description and its log entries.
 */
public class TaskNodeDPSection extends NonScrollingDPSection {

    private static final String STATE_KEY = "KEY_state";
    private static final String WORK_LOG_LIST_KEY = "KEY_workLogList";

    private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
    private final LNLabel stateLabel = LNLabel.createEmptyText();
    private final TaskStateManager stateManager = new TaskStateManager();
    private final PanelComboBoxModel priorityModel = new PanelComboBoxModel();
    private final PanelCheckBox maturityCheckBox = new PanelCheckBox(UIText.DE("Laufzeit:"));
    private final MaturityDayRangeField maturityField = new MaturityDayRangeField(true);
    private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
    private final FormPanel descriptionPanel = new FormPanel(UIText.DE("Beschreibung"), true);
    private final FormPanel logPanel = new FormPanel(UIText.DE("Arbeitsprotokoll"), true);
    private final InnerFormPanel logList = new InnerFormPanel();
    private final List<TaskLogPanel> logPanels = new ArrayList<>();
    private TaskLogMediaDocumentSource descriptionSource;
    private EditableHTMLEditor descriptionEditor;
    private boolean usable;

    private final PropertyChangeListener listener = evt -> {
        if (STATE_KEY.equals(evt.getPropertyName())) {
            showState();
        } else if (WORK_LOG_LIST_KEY.equals(evt.getPropertyName())) {
            showLogs();
        }
    };

    @Override
    public void initDPSection() {
        nameField.setModelAndKey(model, "name");
        priorityModel.setModelAndKey(model, "KEY_priority");
        maturityCheckBox.setModelAndKey(model, TaskNodeDPSectionModel.hasMaturityDayRangeKey);
        maturityField.setModelAndKey(model, "KEY_maturityDayRange");
        stateManager.setModelAndKey((TaskNodeDPSectionModel) model, STATE_KEY);
        descriptionSource = new TaskLogMediaDocumentSource(model, "KEY_description");
        descriptionEditor = new EditableHTMLEditor(context, descriptionSource, new DefaultSarahHTMLEditorConfig());

        InnerFormPanel statePanel = new InnerFormPanel();
        HorizontalFormFlowLayout stateLayout = HorizontalFormFlowLayout.createEmbeddedDefault(statePanel);
        stateLayout.addColumn(stateLabel);
        for (LNHyperlink link : stateManager.getHyperlinks()) {
            stateLayout.addColumn(link);
        }
        generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 0, nameField, FormPanel.HORIZONTAL_FILL);
        generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Status:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 1, statePanel);
        generalPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Priorit\u00e4t:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 2, new PriorityComboBox(priorityModel));
        generalPanel.add(0, 3, maturityCheckBox);
        generalPanel.add(1, 3, maturityField);
        generalPanel.addColToFillIfSpaceAvailable(1);
        descriptionPanel.add(0, 0, descriptionEditor, FormPanel.BOTH_FILL);
        descriptionPanel.addColToFillIfSpaceAvailable(0);
        logPanel.add(0, 0, logList, FormPanel.BOTH_FILL);
        logPanel.addColToFillIfSpaceAvailable(0);

        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        layout.addRow(generalPanel);
        layout.addRow(descriptionPanel);
        layout.addRow(logPanel);
    }

    @Override
    public void activate() {
        super.activate();
        model.getPropertyChangeFacade().addPropertyChangeListener(STATE_KEY, listener);
        model.getPropertyChangeFacade().addPropertyChangeListener(WORK_LOG_LIST_KEY, listener);
        priorityModel.activate();
        maturityField.activate();
        descriptionSource.activate(model);
        showState();
        showLogs();
    }

    @Override
    public void deactivate() {
        model.getPropertyChangeFacade().removePropertyChangeListener(STATE_KEY, listener);
        model.getPropertyChangeFacade().removePropertyChangeListener(WORK_LOG_LIST_KEY, listener);
        maturityField.deactivate();
        descriptionSource.deactivate(model);
        logPanels.forEach(panel -> panel.deactivate(model));
    }

    @Override
    public void setUsableComponents(boolean usable) {
        this.usable = usable;
        generalPanel.setUsable(usable);
        // the state changes by its links, each saved on its own while the section is not edited
        for (LNHyperlink link : stateManager.getHyperlinks()) {
            link.setUsable(!usable);
        }
        stateManager.updateHyperLinks();
        descriptionEditor.setUsable(usable);
        logPanels.forEach(panel -> panel.setUsable(usable));
    }

    @Override
    public Data getTitle() {
        Object name = model.get("name");
        return name instanceof Data ? (Data) name : name == null ? Text.NIL : Text.valueOf(name.toString());
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("TaskNodeDPSection");
    }

    @Override
    public Class getDPSectionModelClass() {
        return TaskNodeDPSectionModel.class;
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] {new ChangeEventDetailPanelTitleComponent(context)};
    }

    private void showState() {
        stateLabel.setText(stateManager.getStateName());
        stateLabel.setSymbol(stateManager.getSymbol());
        stateManager.updateHyperLinks();
    }

    /** One panel a log entry; a removed one leaves the list of the model (saved with the section). */
    private void showLogs() {
        logPanels.forEach(panel -> panel.deactivate(model));
        logPanels.clear();
        logList.removeAll();
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(logList);
        List<?> logs = (List<?>) model.get(WORK_LOG_LIST_KEY);
        for (Object log : logs == null ? List.of() : logs) {
            TaskLogPanel panel = new TaskLogPanel((TaskLogContainer) log, model);
            panel.addRemoveListener(container -> {
                List<Object> remaining = new ArrayList<>((List<?>) model.get(WORK_LOG_LIST_KEY));
                remaining.remove(container);
                model.set(WORK_LOG_LIST_KEY, remaining);
            });
            panel.setUsable(usable);
            logPanels.add(panel);
            layout.addRow(panel);
        }
        logList.revalidate();
        logList.repaint();
    }
}
