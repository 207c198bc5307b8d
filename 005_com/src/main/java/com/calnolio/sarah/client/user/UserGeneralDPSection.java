package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Properties section of a user in the users section: tabs for the contact details, the access (login permissions)
 * and the language and formatting of the user.
 */
public class UserGeneralDPSection extends NonScrollingDPSection {

    private DPSectionTabManager tabManager;

    @Override
    public void initDPSection() {
        // the master's rich client login is shown granted and can't be taken
        tabManager = new DPSectionTabManager(new UserContactDetailsDPSectionTab(), new UserAccessDPSectionTab(true),
                new UserLanguageAndFormattingConfigurationDPSectionTab());
        tabManager.initUI();
        tabManager.initDPSection(this);
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        layout.addRow(tabManager.getUIComponent(), FormAlignment.BOTH_FILL);
    }

    @Override
    public void activate() {
        tabManager.activate();
    }

    @Override
    public void deactivate() {
        tabManager.deactivate();
    }

    @Override
    public void setUsableComponents(boolean usable) {
        tabManager.setUsable(usable);
    }

    @Override
    @NotNull
    public Data getTitle() {
        return UIName.DE("Eigenschaften");
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("SummaUserGeneralDPSection.User");
    }

    public Class getDPSectionModelClass() {
        return UserDPSectionModel.class;
    }
}
