// Stand-in for the maker's library com.calnolio.identifiable: FolderElementIteratorTree, kept in memory.
package com.calnolio.identifiable.database.model.folder;

public class FolderElementIteratorTree {

	public FolderElementIteratorTree(Object a0) {
	}
}
