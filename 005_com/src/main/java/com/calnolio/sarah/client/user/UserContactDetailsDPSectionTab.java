/*
 * Detail-panel tab labelled Kontaktdaten that embeds a UserContactDetailsInnerFormPanel, built
 * with false, and passes the framework's calls through. activate and deactivate go straight to the
 * panel, initUI places it so it fills both directions, and initDPSection binds the panel to the
 * section's model.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

public class UserContactDetailsDPSectionTab extends DPSectionTab {

    private final UserContactDetailsInnerFormPanel formPanel = new UserContactDetailsInnerFormPanel(false);
    private DPSection section;

    public UserContactDetailsDPSectionTab() {
        super(UIText.DE("Kontaktdaten"));
    }

    @Override
    protected void activate() {
        formPanel.activate();
    }

    @Override
    protected void deactivate() {
        formPanel.deactivate();
    }

    @Override
    protected void initUI() {
        FormLayout formLayout = getContentPanelLayout();
        formLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }

    @Override
    protected void initDPSection(final DPSection section) {
        // The section is kept, and binding its model is what connects the panel's fields to the
        // section's data.
        this.section = section;
        this.formPanel.bindModel(section.getDPSectionModel());
    }
}
