// Stand-in for the maker's library com.calnolio.summa: ValuationLevelDeltaFolder, kept in memory.
package com.calnolio.summa.database.model.datalevel;

public class ValuationLevelDeltaFolder {
}
