// Stand-in for the maker's library com.calnolio.summa: PersistentDisplayCurrencyFolder, kept in memory.
package com.calnolio.summa.database.model.fi.fi_currency2.businesslogic.displaycurrency;

public class PersistentDisplayCurrencyFolder {
}
