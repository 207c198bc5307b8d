// Stand-in for the maker's library com.calnolio.identifiable: a folder element that holds an ordered list of child elements.
package com.calnolio.identifiable.database.model.folder;

import java.util.List;

public interface Folder<T extends FolderElement> extends FolderElement {

	List<T> getChildren();

	void addChild(T child);

	void insertChild(int index, T child);

	void removeChild(T child);
}
