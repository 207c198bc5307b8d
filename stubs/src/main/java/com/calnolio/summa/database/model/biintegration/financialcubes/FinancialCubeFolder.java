// Stand-in for the maker's library com.calnolio.summa: FinancialCubeFolder, kept in memory.
package com.calnolio.summa.database.model.biintegration.financialcubes;

public class FinancialCubeFolder {
}
