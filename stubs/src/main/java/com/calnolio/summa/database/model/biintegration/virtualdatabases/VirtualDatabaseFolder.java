// Stand-in for the maker's library com.calnolio.summa: VirtualDatabaseFolder, kept in memory.
package com.calnolio.summa.database.model.biintegration.virtualdatabases;

public class VirtualDatabaseFolder {
}
