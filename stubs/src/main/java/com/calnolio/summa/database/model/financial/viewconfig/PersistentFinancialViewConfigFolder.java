// Stand-in for the maker's library com.calnolio.summa: PersistentFinancialViewConfigFolder, kept in memory.
package com.calnolio.summa.database.model.financial.viewconfig;

public class PersistentFinancialViewConfigFolder {
}
