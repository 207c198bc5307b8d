// Stand-in for the maker's library com.calnolio.summa: FinancialDimensionFolder, kept in memory.
package com.calnolio.summa.database.model.biintegration.financialdimensions;

public class FinancialDimensionFolder {
}
