// Stand-in for the maker's library com.calnolio.identifiable: the root of a folder tree of the model (it is found by searches, as the top element).
package com.calnolio.identifiable.database.model.folder;

import com.calnolio.identifiable.database.model.search.SearchElement;

public interface FolderRoot extends SearchElement {
}
