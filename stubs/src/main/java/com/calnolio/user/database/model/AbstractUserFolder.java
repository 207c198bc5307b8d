// Stand-in for the maker's library com.calnolio.user: base of the folders of the user tree.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.folder.AbstractIdentifiableFolder;
import com.calnolio.identifiable.database.model.folder.FolderElement;

import ln.base_data.text.NameData;
import ln.xml.LNElement;

public abstract class AbstractUserFolder<T extends FolderElement> extends AbstractIdentifiableFolder<T> implements UserElement,
		com.calnolio.identifiable.server.model.Sortable<FolderElement> {

	protected AbstractUserFolder(long objectID, NameData name) {
		super(objectID, name);
	}

	protected AbstractUserFolder(NameData name, boolean allowCreateOutsideTransaction) {
		super(name, allowCreateOutsideTransaction);
	}

	protected AbstractUserFolder(LNElement xmlData) {
		super(xmlData);
	}

	protected AbstractUserFolder(AbstractUserFolder<T> original) {
		super(original);
	}
}
