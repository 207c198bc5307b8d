// Stand-in for the maker's library com.calnolio.identifiable: an object whose description is kept by a DescriptionSupport.
package com.calnolio.identifiable.database.model.util;

public interface DescriptionSupportHolder {

	DescriptionSupport getDescriptionSupport();
}
