/*
 * Provides the "Sprache und Formatierung" tab. It wraps a panel of four chooser rows (language,
 * date format, number format, zoom) and forwards the tab lifecycle to that panel. initDPSection
 * binds the panel to the owning section's model, and activate and deactivate pass straight
 * through.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.locale.uilangueandformatting.UIDateFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingPanel;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UIZoomChooserRow;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

public class AdminUserLanguageAndFormattingConfigurationDPSectionTab extends DPSectionTab {

    private final UILanguageAndFormattingPanel languageAndFormattingPanel = new UILanguageAndFormattingPanel(
            new UILanguageAndFormattingRow[]{
                    new UILanguageChooserRow(),
                    new UIDateFormatChooserRow(),
                    new UINumberFormatChooserRow(),
                    new UIZoomChooserRow()
            }
    );

    /**
     * Package-private, so only classes in this package, such as the general user section, create
     * this tab.
     */
    AdminUserLanguageAndFormattingConfigurationDPSectionTab() {
        super(UIText.DE("Sprache und Formatierung"));
    }

    /**
     * The panel is bound to the owning section's model, so it edits the same user data as the
     * section's other widgets.
     */
    protected void initDPSection(DPSection dpSection) {
        languageAndFormattingPanel.init(dpSection.getDPSectionModel());
    }

    protected void activate() {
        languageAndFormattingPanel.activate();
    }

    protected void deactivate() {
        languageAndFormattingPanel.deactivate();
    }

    protected void initUI() {
        // The panel takes row 0 of the tab's content layout and fills its width.
        getContentPanelLayout().add(0, 0, languageAndFormattingPanel, FormLayout.HORIZONTAL_FILL);
    }

}
