// Stand-in for the maker's library com.calnolio.summa: TimeLevelFolder, kept in memory.
package com.calnolio.summa.database.model.datalevel;

public class TimeLevelFolder {
}
