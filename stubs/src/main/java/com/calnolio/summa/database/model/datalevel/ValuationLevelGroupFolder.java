// Stand-in for the maker's library com.calnolio.summa: ValuationLevelGroupFolder, kept in memory.
package com.calnolio.summa.database.model.datalevel;

public class ValuationLevelGroupFolder {
}
