/*
 * Stands in for reports whose type is no longer supported. It places a message label in the first
 * free row of the common layout, reports no configuration failures, and makes the generate report
 * button unusable no matter what the default is.
 */
package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;

import ln.base_data.Data;

/**
 * Placeholder Report to load old configured reports.
 */
public class PlaceHolderReportDPSection extends AbstractReportDPSection {

    private final LNLabel unsupportedMessageLabel = LNLabel.createMessageLabel(
            DE("Dieser Bericht wird nicht mehr unterstützt. Bitte wenden Sie sich an Ihren Examplesoft-Berater!"));

    @Override
    protected void fillCommonLayout(FormLayout innerFormLayout, int firstFreeCommonLayoutRow) {
        // Spans columns 0 to 2, the same width as the name row above it, with the message
        // centered.
        innerFormLayout.add(0, firstFreeCommonLayoutRow, 3, 1, unsupportedMessageLabel, FormPanel.CENTER);
    }

    @Override
    protected void validateConfig(List<Data> configFailures) {
        // no validation in this PlaceHolder
    }

    /**
     * The base class makes the button usable exactly when the other components are not. Returning
     * false here overrides that, so this placeholder can never start a report.
     */
    @Override
    public boolean shouldSetUsable(Usable component, boolean defaultValue) {
        if (component == generateReportButton) {
            return false;
        }
        return super.shouldSetUsable(component, defaultValue);
    }
}
