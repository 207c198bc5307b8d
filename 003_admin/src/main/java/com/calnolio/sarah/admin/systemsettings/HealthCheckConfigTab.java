/*
 * Shows two explanatory texts and a check box bound to the model key "enableHealthCheckPlugin".
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class HealthCheckConfigTab extends DPSectionTab {

    private final PanelCheckBox pluginCheckBox;
    /**
     * The model property that the check box reads and writes.
     */
    private final String pluginKey = "enableHealthCheckPlugin";

    public HealthCheckConfigTab() {
        super(UIText.DE("Datenverarbeitung"));
        pluginCheckBox = new PanelCheckBox(HealthCheckKeys.HealthCheckDPSection.General.PLUGIN_ENABLE_HEADING);
    }

    @Override
    protected void initDPSection(DPSection section) {
        DPSectionModel model = section.getDPSectionModel();
        // The binding is made here rather than in the constructor, because the section model is
        // only available once the section is initialised.
        pluginCheckBox.setModelAndKey(model, pluginKey);
    }

    @Override
    protected void activate() {
    }

    @Override
    protected void deactivate() {
    }

    /**
     * Places the two labels and the check box in rows 0 to 2 of one column, which fills the
     * available width.
     */
    @Override
    protected void initUI() {

        add(0, 0, 1, 1, new MultiLineLabel(HealthCheckKeys.HealthCheckDPSection.General.HEALTHCHECK_GDPR_DETAIL) , FormAlignment.HORIZONTAL_FILL);
        add(0, 1, 1, 1, new MultiLineLabel(HealthCheckKeys.HealthCheckDPSection.General.HEALTHCHECK_GDPR_SUB_DETAIL), FormAlignment.HORIZONTAL_FILL);
        add(0, 2, 1, 1, pluginCheckBox, FormAlignment.HORIZONTAL_FILL);
        this.getFormLayout().addColumnToFillIfSpaceAvailable(0);
    }

}
