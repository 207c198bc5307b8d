// Stand-in for the maker's library com.calnolio.identifiable: the interface Indexable: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.database.model;

public interface Indexable {

	boolean isDeleted(com.calnolio.identifiable.database.model.AbstractModelRoot modelRoot);
}
