/*
 * Detail-panel tab labelled Zugriff that hosts a UserAccessInnerFormPanel and forwards the
 * framework's lifecycle calls to it. initUI builds and places the panel, initDPSection hands over
 * the section model, and setUsable and updateCheckBoxes re-evaluate the check boxes; activate and
 * deactivate do nothing.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

public final class UserAccessDPSectionTab extends DPSectionTab {

    private final UserAccessInnerFormPanel formPanel;

    public UserAccessDPSectionTab(boolean checkMasterRole) {
        super(UIText.DE("Zugriff"));
        formPanel = new UserAccessInnerFormPanel(checkMasterRole);
    }

    @Override
    protected void activate() {
    }

    @Override
    protected void deactivate() {
    }

    @Override
    public void setUsable(boolean b) {
        // After the superclass call, the panel recomputes each box's usability and selection from
        // the permission store, which needs the model passed in initDPSection.
        super.setUsable(b);
        formPanel.applyUsable(b);
    }

    @Override
    protected void initUI() {
        formPanel.initComponents();

        FormLayout formLayout = getContentPanelLayout();
        formLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
    }

    public void updateCheckBoxes(final boolean isGrantable) {
        formPanel.refreshCheckBoxes(isGrantable);
    }

    @Override
    protected void initDPSection(DPSection section) {
        formPanel.setModel(section.getDPSectionModel());
    }
}
