// Stand-in for the maker's library com.calnolio.identifiable: FolderElementIteratorTree with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.folder;

public class FolderElementIteratorTree {

	public FolderElementIteratorTree(Object a0) {
	}
}
