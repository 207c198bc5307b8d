/*
 * Lists the dimensions a tree can be organised by, each carrying a German UI label.
 */
package com.calnolio.sarah.shared.misc;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum TreeDimension {

	TIME_LEVEL(
			UIText.DE("Datenebene")), //$NON-NLS-1$
	FINANCIAL_AREA(
			UIText.DE("Buchungskreis oder Konsolidierungskreis")), //$NON-NLS-1$
	ACCOUNTING_AREA(
			UIText.DE("Buchungskreis")), //$NON-NLS-1$
	GROUP(
			UIText.DE("Konzern")); //$NON-NLS-1$

	private UIText dimensionLabel;

	TreeDimension(@NotNull UIText dimensionLabel) {
		this.dimensionLabel = dimensionLabel;
	}

    @Override
    public String toString() {
    	// Casts the label to Data and renders it in the display format context, so printing a
    	// constant shows its label rather than its name.
    	return DisplayDataFormatContextManager.toDisplayString((Data) this.dimensionLabel);
    }

    @NotNull
    public UIText getDimensionLabel() {
        return dimensionLabel;
    }
}
