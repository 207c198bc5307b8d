// Stand-in for the maker's library com.calnolio.identifiable: a view whose content can be taken over from a newer copy.
package com.calnolio.identifiable.shared.datamodel;

public interface Updatable {

	void updateBy(Updatable other);
}
