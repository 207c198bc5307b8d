// Stand-in for the maker's library com.calnolio.identifiable: DescriptionSupportHolder, kept in memory.
package com.calnolio.identifiable.database.model.util;

public interface DescriptionSupportHolder {
}
