/*
 * Detail-panel tab that hosts a language-and-formatting panel made of six chooser rows: UI
 * language, model locale, date format, number format, negative-number format and zoom. The
 * constructor builds the panel, initDPSection binds it to the section's model, initUI places it in
 * the tab's layout, and activate and deactivate are passed straight through to the panel.
 * initDPSection must run before the panel is activated so it has a model to work with.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.locale.uilangueandformatting.UIDateFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingPanel;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingRow;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINegativeNumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UINumberFormatChooserRow;
import com.calnolio.lisa.locale.uilangueandformatting.UIZoomChooserRow;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.misc.uilanguageformatting.ModelLocaleChooserRow;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class UserLanguageAndFormattingConfigurationDPSectionTab extends DPSectionTab {

    private UILanguageAndFormattingPanel languageFormattingPanel;

    public UserLanguageAndFormattingConfigurationDPSectionTab() {
        super((Data) UIText.DE("Sprache und Formatierung"));

        // The panel is built once here and reused across activations; its rows are the entries of
        // this array.
        languageFormattingPanel = new UILanguageAndFormattingPanel(
                new UILanguageAndFormattingRow[]{
                        new UILanguageChooserRow(),
                        new ModelLocaleChooserRow(),
                        new UIDateFormatChooserRow(),
                        new UINumberFormatChooserRow(),
                        new UINegativeNumberFormatChooserRow(),
                        new UIZoomChooserRow() });
    }

    @Override
    protected void initDPSection(DPSection dpSection) {

        // The panel reads and writes its settings through the section's model.
        languageFormattingPanel.init(dpSection.getDPSectionModel());
    }

    @Override
    protected void activate() {

        languageFormattingPanel.activate();
    }

    @Override
    protected void deactivate() {

        languageFormattingPanel.deactivate();
    }

    @Override
    protected void initUI() {

        // A single full-width cell holds the whole panel.
        getContentPanelLayout().add(0, 0, languageFormattingPanel, FormLayout.HORIZONTAL_FILL);
    }
}
