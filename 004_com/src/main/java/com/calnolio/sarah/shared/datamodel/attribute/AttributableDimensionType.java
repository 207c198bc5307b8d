/*
 * Enumerates the dimension kinds that attributes can be assigned to, each with a German UI label
 * and an icon symbol. As FormatableNode the constants can sit in a tree table with one fixed row
 * format, and toString gives the formatted label. getVisvibleAttributableDimensionTypes supplies
 * the subset meant for display.
 */
package com.calnolio.sarah.shared.datamodel.attribute;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum AttributableDimensionType implements FormatableNode, Serializable {

	VALUEHOLDER(UIText.DE("Konto"), Symbol.VIEW_ALL_ACCOUNTS_16),
	TIMELEVEL(UIText.DE("Datenebene"), Symbol.TIMELEVEL_16),
	VALUATIONLEVEL(UIText.DE("Bewertungsebene"), Symbol.VALUATIONLEVEL_16),
	CONSOLIDATIONUNITS(UIText.DE("Organisationselemente"), Symbol.EARTH_16),
	CONSOLIDATIONPARTNER(UIText.DE("Partner"), Symbol.LEGALENTITYPARTNER_16),
	CURRENCY(UIText.DE("Währungsumrechnung"), Symbol.CURRENCY_16),
	TRANSACTIONTYPE(UIText.DE("Bewegungsart"), Symbol.TRANSACTIONTYPE_16),
	YEARTODATE(UIText.DE("Year-To-Date"), Symbol.BII_APPLICATION),
	UITYPE_INTERN(UIText.DE("UI-Intern"), Symbol.BUG_16);

	private UIText nameData;
	private Symbol symbol;

	private AttributableDimensionType(@NotNull UIText nameData, Symbol symbol) {
		this.nameData = nameData;
		this.symbol = symbol;
	}

	/**
	 * returns the name of the dimension type that is displayed in the UI.
	 */
	@Override
	public String toString() {
		// The shown text is produced by DisplayDataFormatContextManager from the UIText, not by
		// returning the raw German string.
		return DisplayDataFormatContextManager.toDisplayString((Data) nameData);
	}

	@NotNull
	public UIText getNameData() {
		return nameData;
	}

	@NotNull
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public int getRowFormatID() {
		// Every constant returns the same format, so all dimension types are formatted alike in a
		// tree table.
		return Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * Builds a new list on each call with every constant except UITYPE_INTERN, in declaration
	 * order. A constant added to the enum stays out of this list until it is also added here.
	 */
	public static List<AttributableDimensionType> getVisvibleAttributableDimensionTypes() {
		List<AttributableDimensionType> out = new ArrayList<AttributableDimensionType>();
		out.add(VALUEHOLDER);
		out.add(TIMELEVEL);
		out.add(VALUATIONLEVEL);
		out.add(CONSOLIDATIONUNITS);
		out.add(CONSOLIDATIONPARTNER);
		out.add(CURRENCY);
		out.add(TRANSACTIONTYPE);
        out.add(YEARTODATE);

		return out;
	}

}
