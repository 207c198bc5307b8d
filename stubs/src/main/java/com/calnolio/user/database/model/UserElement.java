// Stand-in for the maker's library com.calnolio.user: an element of the user tree (user, group or folder).
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.folder.FolderElement;

public interface UserElement extends FolderElement {
}
