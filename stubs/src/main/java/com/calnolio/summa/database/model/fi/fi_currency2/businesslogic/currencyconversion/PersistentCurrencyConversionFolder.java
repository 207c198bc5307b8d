// Stand-in for the maker's library com.calnolio.summa: PersistentCurrencyConversionFolder, kept in memory.
package com.calnolio.summa.database.model.fi.fi_currency2.businesslogic.currencyconversion;

public class PersistentCurrencyConversionFolder {
}
