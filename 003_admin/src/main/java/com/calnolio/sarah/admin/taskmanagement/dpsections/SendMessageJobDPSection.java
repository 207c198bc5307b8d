/*
 * Adds a message configuration tab to a job detail panel section. It binds a delay in minutes, a
 * database choice and a free-text message to the section model. The delay field and the radio
 * buttons write their keys directly, and the individual database list is stored under
 * "individualDatabases" and shown only while the individual option is selected. The message text
 * is copied into "message" only when its text area loses focus. The constructor builds the
 * components, then updates list visibility, then hands the main panel to the base tab.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;

/**
 * {@link SendMessageJobDPSection} is a DPSection which configured
 * message jobs. All other job properties such as name, description, enabled/disabled etc. are managed by the related 
 * {@link AbstractJobElementDPSection} base class.
 */
public class SendMessageJobDPSection extends AbstractJobElementDPSection {

    //====================================================================================================================
    /**
     * Creates a new SendMessageJobDPSection
     * @param uiContext the UIContext to use
     * @param dpSectionModel the DPSectionModel to use
     * @param mode the Mode to use
     * @param options the Options to use
     */
    public SendMessageJobDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(uiContext, dpSectionModel, HelpID.create("TaskManagementDPSection.SendMessage"), mode, options);

        if (mode.isDPSection()) {
            // Only detail-panel modes get the tab, inserted at index 0 so it comes first.
            insertTab(0, new MessageConfigurationTab());
        }
    }

//====================================================================================================================
    /**
     * Configures the message to send (delay, databases, message)
     */
    private class MessageConfigurationTab extends AbstractJobConfigurationTab {

        private final InnerFormPanel mainPanel = new InnerFormPanel();

        private final InnerFormPanel delayPanel = new InnerFormPanel();
        private final LNLabel delayLabel = LNLabel.createCaption(UIText.DE("Verzögerung für nachfolgende Jobs:"));
        private final PanelNaturalFormattedNumberField delayField = new PanelNaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, 0d, 255d);
        private final LNLabel minutesLabel = LNLabel.createCaption(UIText.DE("Minuten"));

        private final LNLabel databasesLabel = LNLabel.createCaption(UIText.DE("Datenbanken:"));
        private final LNRadioButton allDatabasesButton = new LNRadioButton(UIText.DE("alle Datenbanken"));
        private final LNRadioButton individualButton = new LNRadioButton(UIText.DE("Individuell"));
        private ListEditor databaseListEditor;
        /**
         * Attached only to individualButton. Swing also fires item events on deselection, so
         * switching to all databases still hides the list.
         */
        private final ItemListener modeListener = e -> updateListVisibility();

        private final LNLabel messageLabel = LNLabel.createCaption(UIText.DE("Nachricht:"));
        private final LNTextArea messageArea = new LNTextArea();

        /**
         * creates a new MessageConfigurationTab.
         */
        private MessageConfigurationTab() {
            buildComponents();
            // Must follow buildComponents, which creates databaseListEditor; called earlier it
            // would dereference null.
            updateListVisibility();

            // The main panel is complete at this point, so the base tab receives it fully laid
            // out.
            initConfigurationTab(mainPanel);
        }

        private void buildComponents() {
            delayField.setModelAndKey(getDPSectionModel(), "delay");


            // Both radio models write "useAllDatabases": TRUE for all databases, FALSE for the
            // individual list.
            allDatabasesButton.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", Boolean.TRUE));
            individualButton.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", Boolean.FALSE));
            individualButton.addItemListener(modeListener);

            // The group keeps the two buttons mutually exclusive, which is what lets the single
            // listener on individualButton cover both directions.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(allDatabasesButton);
            buttonGroup.add(individualButton);

            DatabaseSelectionField dbField = new DatabaseSelectionField(null);
            LNCellFormat templateFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            templateFormat.setCellEditor(dbField);
            DatabaseListEditorModel databaseListEditorModel = new DatabaseListEditorModel(getDPSectionModel(), "individualDatabases",
                    templateFormat);
            databaseListEditor = new ListEditor(databaseListEditorModel);
            // Visibility is set here and again in the constructor; both follow the stored choice.
            databaseListEditor.setVisible(individualButton.isSelected());
            databaseListEditor.setMoveAvailable(false);


            messageArea.setMinimumSize(new Dimension(400, 100));
            // The text is loaded once from the model; later model changes don't refresh the area.
            messageArea.setText((String) getDPSectionModel().get("message"));
            messageArea.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    // Edits reach the model only on focus loss, so text typed without leaving the
                    // area is not yet stored.
                    getDPSectionModel().set("message", messageArea.getText());
                }
            });

            FormLayout delayLayout = FormLayout.createEmbeddedDefault(delayPanel);
            delayLayout.add(0, 0, delayLabel);
            delayLayout.add(1, 0, delayField);
            // Column 3 leaves column 2 empty between the number field and the unit label.
            delayLayout.add(3, 0, minutesLabel);

            // row is incremented before each group, so the first component lands in row 1 and row
            // 0 stays empty; the rows used are 1 to 5.
            int row = 0;
            FormLayout mainLayout = FormLayout.createEmbeddedDefault(mainPanel);
            row++;
            // The delay panel spans columns 0 and 1 of the main layout.
            mainLayout.add(0, row, 2, 1, delayPanel);

            row++;
            mainLayout.add(0, row, databasesLabel);
            mainLayout.add(1, row, allDatabasesButton);
            row++;
            mainLayout.add(1, row, individualButton);
            row++;
            mainLayout.add(1, row, databaseListEditor);

            row++;
            mainLayout.add(0, row, messageLabel, FormAlignment.NORTH);
            // The message area fills horizontally, with the 400 by 100 minimum size set above.
            mainLayout.add(1, row, messageArea, FormAlignment.HORIZONTAL_FILL);
        }

        /**
         * Shows the database list only when individual databases are selected.
         */
        private void updateListVisibility() {
        	databaseListEditor.setVisible(individualButton.isSelected());
        }
    }
}
