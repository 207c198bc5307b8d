// Stand-in for the maker's library com.calnolio.identifiable: DescriptionSupportHolder with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util;

public interface DescriptionSupportHolder {
}
