/*
 * Shared display tokens, each given as German, English and French text.
 */
package com.calnolio.sarah.shared;

import com.calnolio.lisa.util.Token;

public class SarahTokens {
	public final static Token BOOKING = new Token("Buchung", "posting", "Écriture");
	public final static Token AUTO_BOOKING = new Token("Auto-Buchung", "auto posting", "Écriture automatique");
	public final static Token SUMMA_IMPORT = new Token("CalnoLio", "SummaImport", "SuSaImport");
}
