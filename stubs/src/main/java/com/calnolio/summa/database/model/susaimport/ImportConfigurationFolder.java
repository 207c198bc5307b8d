// Stand-in for the maker's library com.calnolio.summa: ImportConfigurationFolder, kept in memory.
package com.calnolio.summa.database.model.susaimport;

public class ImportConfigurationFolder {
}
