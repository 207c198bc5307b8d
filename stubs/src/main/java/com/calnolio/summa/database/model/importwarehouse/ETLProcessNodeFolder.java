// Stand-in for the maker's library com.calnolio.summa: ETLProcessNodeFolder, kept in memory.
package com.calnolio.summa.database.model.importwarehouse;

public class ETLProcessNodeFolder {
}
