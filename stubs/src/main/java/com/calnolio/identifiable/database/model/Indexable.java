// Stand-in for the maker's library com.calnolio.identifiable: Indexable, kept in memory.
package com.calnolio.identifiable.database.model;

public interface Indexable {

	boolean isDeleted(com.calnolio.identifiable.database.model.AbstractModelRoot a0);
}
