package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;

import ln.base_data.Data;

/**
 * Detail panel section of the RDBMS export report: the JDBC database (URL, user, password) that the
 * export writes to. The keys are those of the server's RDBMSExportConfig.
 */
public class RDBMSExportConfigDPSection extends AbstractReportDPSection {

    private final PanelStringField urlField = new PanelStringField();
    private final PanelStringField userField = new PanelStringField();
    private final PanelPasswordField passwordField = new PanelPasswordField();

    @Override
    protected void fillCommonLayout(FormLayout commonLayout, int firstFreeRow) {
        urlField.setModelAndKey(model, "jdbc_url");
        userField.setModelAndKey(model, "jdbc_user");
        passwordField.setModelAndKey(model, "jdbc_password");
        commonLayout.add(0, firstFreeRow, LNLabel.createCaption(DE("JDBC-URL:")), FormPanel.LABEL_WEST);
        commonLayout.add(1, firstFreeRow, 2, 1, urlField, FormPanel.HORIZONTAL_FILL);
        commonLayout.add(0, firstFreeRow + 1, LNLabel.createCaption(DE("Benutzer:")), FormPanel.LABEL_WEST);
        commonLayout.add(1, firstFreeRow + 1, 2, 1, userField, FormPanel.HORIZONTAL_FILL);
        commonLayout.add(0, firstFreeRow + 2, LNLabel.createCaption(DE("Passwort:")), FormPanel.LABEL_WEST);
        commonLayout.add(1, firstFreeRow + 2, 2, 1, passwordField, FormPanel.HORIZONTAL_FILL);
    }

    @Override
    protected void validateConfig(List<Data> configFailures) {
        Object url = model.get("jdbc_url");
        if (url == null || url.toString().trim().isEmpty()) {
            configFailures.add(DE("Es ist keine JDBC-URL angegeben."));
        }
    }
}
