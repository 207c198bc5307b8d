// Stand-in for the maker's library com.calnolio.identifiable: Indexable with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model;

public interface Indexable {

	boolean isDeleted(com.calnolio.identifiable.database.model.AbstractModelRoot a0);
}
