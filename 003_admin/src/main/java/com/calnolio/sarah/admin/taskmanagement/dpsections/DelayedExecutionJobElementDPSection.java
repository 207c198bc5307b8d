/*
 * Builds the detail panel section for the delayed execution job element. When the mode is a detail
 * panel section, it puts a configuration tab in front of the inherited tabs. The tab binds its
 * widgets by key to the section model. One pair of radio buttons chooses between all databases and
 * a chosen list. Another pair chooses between ending after a number of minutes and ending at a
 * time of day, each with its own field. Item listeners show the database list editor only while
 * the individual choice is selected. They also enable each limit field and its unit label only
 * while the matching radio button is selected.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelTimeOfDayField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for the delayed execution job element.
 */
public class DelayedExecutionJobElementDPSection extends AbstractJobElementDPSection {

    /**
     * Lower and upper limits that are handed to the minutes field's constructor below.
     */
    private static final int MIN_MINUTES = 10;
    private static final double MAX_MINUTES = 1000;

    public DelayedExecutionJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpss,
            DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(uiContext, dpss, HelpID.create("TaskManagementDPSection.DelayedExecution"), mode, options);
        // Inserting at index 0 makes the configuration tab the first tab; other modes get no such
        // tab.
        if (mode.isDPSection()) {
            insertTab(0, new DelayedExecutionConfigurationTab());
        }
    }

    /**
     * The tab to configure the job element.
     */
    private final class DelayedExecutionConfigurationTab extends AbstractJobConfigurationTab {
        private final InnerFormPanel formPanel = new InnerFormPanel();
        private final MultiLineLabel descriptionLabel = new MultiLineLabel(
                UIText.DE("Im Rahmen dieses Jobs werden im CalnoLio.Financial Client konfigurierte Aktionen" + " im CalnoLio.Financial OLAP Servers ausgeführt."));
        private final LNRadioButton allDatabasesRadio = new LNRadioButton(UIText.DE("Alle Datenbanken"));
        private final LNRadioButton individualRadio = new LNRadioButton(UIText.DE("Individuell"));
        private final LNRadioButton endsAfterRadio = new LNRadioButton(UIText.DE("Endet nach:"));
        private final LNRadioButton endsAtRadio = new LNRadioButton(UIText.DE("Endet um:"));

        @NotNull
        private final LNLabel hoursLabel = LNLabel.createText(UIText.DE("Uhr"));
        @NotNull
        private final LNLabel minutesLabel = LNLabel.createText(UIText.DE("Minuten"));

        private final PanelNaturalFormattedNumberField maxMinutesField = new PanelNaturalFormattedNumberField(
                LNFormattedTextField.WIDTH_SMALL_TIME_FIELD, MIN_MINUTES, MAX_MINUTES);
        /**
         * Bound to the jobEndTime key in buildLayout; it is enabled only while the ends-at option
         * is selected.
         */
        private PanelTimeOfDayField endTimeField = new PanelTimeOfDayField(false);

        private final MultiLineLabel hintLabel
                = new MultiLineLabel(UIText.DE("Aktionen, die innerhalb des angegebenen Zeitraums nicht ausgeführt werden "
                        + "können, bleiben in der Warteschlange und werden bei der nächsten Job-Ausführung ausgeführt."));

        /**
         * Created in buildLayout. The item listeners read it whenever the database choice changes.
         */
        private ListEditor databaseListEditor;

        private InnerFormPanel durationPanel = new InnerFormPanel();
        private InnerFormPanel endTimePanel = new InnerFormPanel();

        /**
         * Fills formPanel first, then hands the finished panel to the inherited tab setup.
         */
        private DelayedExecutionConfigurationTab() {
            buildLayout();
            initConfigurationTab(formPanel);
        }

        private void buildLayout() {
            final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);

            // Both buttons write the same key, useAllDatabases, one with true and one with false,
            // so the stored boolean decides which button is selected.
            allDatabasesRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", true));
            individualRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", false));

            // Each time limit button stands for one TimeLimitOption value under the shared
            // timeLimitOption key.
            endsAfterRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "timeLimitOption",
                    DelayedExecutionJobElement.TimeLimitOption.DURATION));
            endsAtRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "timeLimitOption",
                    DelayedExecutionJobElement.TimeLimitOption.POINT_OF_TIME));

            maxMinutesField.setModelAndKey(getDPSectionModel(), "maxJobExecutionTimeMinutes");
            endTimeField.setModelAndKey(getDPSectionModel(), "jobEndTime");

            // group radio buttons per section
            final ButtonGroup databasesButtonGroup = new ButtonGroup();
            databasesButtonGroup.add(allDatabasesRadio);
            databasesButtonGroup.add(individualRadio);

            final ButtonGroup timeLimitButtonGroup = new ButtonGroup();
            timeLimitButtonGroup.add(endsAfterRadio);
            timeLimitButtonGroup.add(endsAtRadio);

            registerListeners();

            // setup the select database list editor
            LNCellFormat masterColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            masterColumnFormat.setCellEditor(new DatabaseSelectionField(null));
            // The list editor model binds to the modelKeys entry and converts between database
            // nodes and keys.
            DatabaseListEditorModel listEditorModel = new DatabaseListEditorModel(getDPSectionModel(), "modelKeys", masterColumnFormat);
            databaseListEditor = new ListEditor(listEditorModel);
            // Moving entries is turned off, so users can only add or remove databases.
            databaseListEditor.setMoveAvailable(false);
            // Sets the first visibility from the current model value, because the listener reacts
            // only to later changes.
            databaseListEditor.setVisible(individualRadio.isSelected());

            // Each time limit option shares one row in its own sub-panel with its input field and
            // unit label.
            final FormLayout durationLayout = FormLayout.createEmbeddedDefault(durationPanel);
            durationLayout.add(0, 0, endsAfterRadio);
            durationLayout.add(1, 0, maxMinutesField);
            durationLayout.add(2, 0, minutesLabel);

            final FormLayout endTimeLayout = FormLayout.createEmbeddedDefault(endTimePanel);
            endTimeLayout.add(0, 0, endsAtRadio);
            endTimeLayout.add(1, 0, endTimeField);
            endTimeLayout.add(2, 0, hoursLabel);

            // The description and the hint span three columns. Captions sit in column 0 and
            // controls in column 1, and column 1 takes any spare width.
            formLayout.add(0, 0, 3, 1, descriptionLabel, FormAlignment.HORIZONTAL_FILL);
            formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Datenbanken:")));
            formLayout.add(1, 1, allDatabasesRadio);
            formLayout.add(1, 2, individualRadio);
            formLayout.add(1, 3, databaseListEditor);
            formLayout.add(0, 4, LNLabel.createCaption(UIText.DE("Zeitlimit:")));
            formLayout.add(1, 4, durationPanel);
            formLayout.add(1, 5, endTimePanel);
            formLayout.add(0, 6, 3, 1, hintLabel, FormAlignment.HORIZONTAL_FILL);


            // Sets the enabled states for the time limit option loaded from the model; after that
            // the item listener keeps them up to date.
            updateEnabledStates();

            formLayout.setVerticalGapBefore(individualRadio, FormGap.MINOR_GAP);
            formLayout.addColumnToFillIfSpaceAvailable(1);
        }

        private void registerListeners() {
            // Added to both buttons because switching fires events on each. The lambda ignores the
            // event and reads the current selection.
            ItemListener myItemListener = event -> databaseListEditor.setVisible(individualRadio.isSelected());
            allDatabasesRadio.addItemListener(myItemListener);
            individualRadio.addItemListener(myItemListener);

            ItemListener timeLimitListener = event -> updateEnabledStates();
            endsAfterRadio.addItemListener(timeLimitListener);
            endsAtRadio.addItemListener(timeLimitListener);
        }

        /**
         * With ends-after selected, the minutes field and its label are enabled and the end time
         * field and hours label are disabled. Selecting ends-at reverses this, and if neither is
         * selected all four are disabled.
         */
        private void updateEnabledStates() {
            maxMinutesField.setEnabled(this.endsAfterRadio.isSelected());
            this.minutesLabel.setEnabled(this.endsAfterRadio.isSelected());

            this.endTimeField.setEnabled(this.endsAtRadio.isSelected());
            this.hoursLabel.setEnabled(this.endsAtRadio.isSelected());
        }
    }
}
