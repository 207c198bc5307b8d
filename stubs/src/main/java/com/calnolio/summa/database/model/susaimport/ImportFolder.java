// Stand-in for the maker's library com.calnolio.summa: ImportFolder, kept in memory.
package com.calnolio.summa.database.model.susaimport;

public class ImportFolder {
}
