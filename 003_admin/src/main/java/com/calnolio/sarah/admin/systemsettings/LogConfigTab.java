/*
 * Edits two logging settings of the section model: the log level, chosen from all LogLevel values
 * in a combo field bound to "logLevel", and the number of retained log folders, entered in an
 * integer field bound to "retainedLogFiles". initDPSection binds both fields, initUI places them
 * in a scroll pane, and activate and deactivate only start and stop the combo model.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.num.Int32;

public class LogConfigTab extends DPSectionTab {

    private final ListSelectionField logLevelField = new ListSelectionField();
    private final PanelComboBoxModel logLevelModel = new PanelComboBoxModel();
    /**
     * Created in initDPSection, so initUI must run after it or a null would be added to the
     * layout.
     */
    private PanelDataField retainedFilesField;

    public LogConfigTab() {
        super(UIText.DE("Protokollierung"));
    }

    @Override
    protected void initDPSection(DPSection section) {
        DPSectionModel model = section.getDPSectionModel();

        // The item list and the field's model are set before the model is bound to the key, so the
        // stored value can be matched against the list.
        logLevelModel.setItemList(LogLevel.values());
        logLevelField.setModel(logLevelModel);
        logLevelModel.setModelAndKey(model, "logLevel");

        retainedFilesField = new PanelDataField(section.getDetailPanelContext(), Int32.TYPE);
        // Accepts only an Int32 greater than zero: 5 passes, 0 or -1 fails, and any other type
        // fails.
        retainedFilesField.setDataValidator(p -> p instanceof Int32 && ((Int32)p).intValue() > 0);
        retainedFilesField.setModelAndKey(model, "retainedLogFiles");
    }

    @Override
    protected void activate() {
        logLevelModel.activate();
    }

    @Override
    protected void deactivate() {
        logLevelModel.deactivate();
    }

    @Override
    protected void initUI() {
        InnerFormPanel formPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createDefault(formPanel);
        // The rows come out as: 0 headline, 1 description, 2 log-level caption and field, 3
        // headline, 4 description, 5 count caption and field.
        int row = 0;
        layout.add(0, row++, 2, 1, LNLabel.createInnerHeadline(SarahKeys.DPSectionParams.ConfigLoggingDPSection.TECHNICAL_CONFIG_TITLE));
        layout.add(0, row++, 2, 1, new MultiLineLabel(UIText.DE("Bitte wählen Sie den gewünschten Protokollierungslevel für die technische Protokollierung im Examplesoft.OLAP Server.")), FormAlignment.HORIZONTAL_FILL);
        // row is not incremented here, so the caption and the field share row 2.
        layout.add(0, row, LNLabel.createCaption(SarahKeys.DPSectionParams.ConfigLoggingDPSection.LOG_LEVEL_LABEL));
        layout.add(1, row++, logLevelField);

        layout.add(0, row++, 2, 1, LNLabel.createInnerHeadline(UIText.DE("Protokollierungseinstellung")));
        layout.add(0, row++, 2, 1, new MultiLineLabel(UITextBlock.DE("" +
                "Bei jedem Start des Examplesoft.Financial OLAP Server und Examplesoft.Financial Client wird ein Ordner " +
                "für die Stage-Protokollierung erstellt.\n" +
                "Bitte geben Sie die maximale Anzahl der aufbewahrten Ordner an! " +
                "Übersteigt die Anzahl der Ordner die hier angegebene Anzahl, werden die jeweils ältesten Ordner beim Start der Anwendung gelöscht.")), FormAlignment.HORIZONTAL_FILL);
        // This is the last row, so row is not incremented.
        layout.add(0, row, LNLabel.createCaption(UIText.DE("Anzahl:")));
        layout.add(1, row, retainedFilesField);

        // The scroll pane fills the whole tab in both directions.
        add(0, 0, LNScrollPane.createForInnerFormPanel(formPanel), FormAlignment.BOTH_FILL);
        addRowToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(0);
    }

}
