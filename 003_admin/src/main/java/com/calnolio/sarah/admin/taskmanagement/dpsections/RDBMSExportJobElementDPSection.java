package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Detail panel section for jobs that export data into a relational database. Its tab lists the exports of the
 * job: the database and the object whose data is exported.
 */
public class RDBMSExportJobElementDPSection extends AbstractJobElementDPSection {

    /**
     * Key of the list of export configurations in the section model; the job reads the same key.
     */
    private static final String EXPORT_CONTAINER_KEY = "RDBMSExportContainer";

    public RDBMSExportJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
        super(uiContext, model, HelpID.create("TaskManagementDPSection.RDBMSExport"), mode, options);
        if (mode.isDPSection()) {
            insertTab(0, new RDBMSExportConfigurationTab());
        }
    }

    private class RDBMSExportConfigurationTab extends AbstractJobConfigurationTab {
        private final InnerFormPanel formPanel = new InnerFormPanel();

        private RDBMSExportConfigurationTab() {
            buildLayout();
            initConfigurationTab(formPanel);
        }

        @SuppressWarnings("unchecked")
        private void buildLayout() {
            final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
            formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Datenbank")));
            formLayout.add(1, 0, LNLabel.createCaption(UIText.DE("Objekt-ID")));
            final List<RDBMSExportJobElement.RDBMSExportConfigContainer> exports =
                    (List<RDBMSExportJobElement.RDBMSExportConfigContainer>) getDPSectionModel().get(EXPORT_CONTAINER_KEY);
            int row = 1;
            if (exports == null || exports.isEmpty()) {
                formLayout.add(0, row, 2, 1, new LNLabel(UIText.DE("(Keine Exporte konfiguriert.)")));
                return;
            }
            for (final RDBMSExportJobElement.RDBMSExportConfigContainer export : exports) {
                formLayout.add(0, row, new LNLabel(Text.safeValueOf(String.valueOf(export.getModelKey()))), FormAlignment.LABEL_WEST);
                formLayout.add(1, row, new LNLabel(Text.safeValueOf(String.valueOf(export.getOID()))), FormAlignment.LABEL_WEST);
                row++;
            }
        }
    }
}
