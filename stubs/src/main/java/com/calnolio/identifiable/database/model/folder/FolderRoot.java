// Stand-in for the maker's library com.calnolio.identifiable: FolderRoot, kept in memory.
package com.calnolio.identifiable.database.model.folder;

public interface FolderRoot {
}
