// Stand-in for the maker's library com.calnolio.identifiable: base of the persistent folders; keeps the ordered child elements.
package com.calnolio.identifiable.database.model.folder;

import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * Adds only a child type parameter to AbstractIdentifiableFolderBase; each constructor passes its
 * arguments unchanged to the matching base constructor.
 */
public abstract class AbstractIdentifiableFolder<T extends FolderElement> extends AbstractIdentifiableFolderBase {

	protected AbstractIdentifiableFolder(NameData name, boolean allowCreateOutsideTransaction) {
		super(name, allowCreateOutsideTransaction);
	}

	protected AbstractIdentifiableFolder(long objectID, NameData name) {
		super(objectID, name);
	}

	protected AbstractIdentifiableFolder(long objectID, int internalID, NameData name) {
		super(objectID, internalID, name);
	}

	protected AbstractIdentifiableFolder(AbstractIdentifiableFolderBase original) {
		super(original);
	}

	protected AbstractIdentifiableFolder(LNElement xmlData) {
		super(xmlData);
	}

	protected AbstractIdentifiableFolder(LNElement xmlData, String idPrefix) {
		super(xmlData, idPrefix);
	}

	protected AbstractIdentifiableFolder(LogConstructorElement<?> element) {
		super(element);
	}

	protected AbstractIdentifiableFolder(InstanceConstructorElement<?> element) {
		super(element);
	}
}
