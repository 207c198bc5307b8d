// Stand-in for the maker's library com.calnolio.user: base of the folders of the user tree; a deleted folder deletes what it holds and leaves its folder.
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

	/** A deleted folder deletes its children and leaves its folder, unless that is deleted with it. */
	@Override
	protected void doKill(java.util.Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> structureChangeHints) {
		super.doKill(structureChangeHints);
		new java.util.ArrayList<>(getChildren()).forEach(FolderElement::kill);
		if (getParent() instanceof com.calnolio.identifiable.database.model.DefaultIdentifiable
				&& !((com.calnolio.identifiable.database.model.DefaultIdentifiable) getParent()).isKilled()) {
			setParent((com.calnolio.identifiable.database.model.folder.Folder<?>) null);
		}
	}
}
