// Stand-in for the maker's library com.calnolio.summa: PersistentTransactionCurrencyFolder, kept in memory.
package com.calnolio.summa.database.model.fi.fi_currency2.businesslogic.transactioncurrency;

public class PersistentTransactionCurrencyFolder {
}
