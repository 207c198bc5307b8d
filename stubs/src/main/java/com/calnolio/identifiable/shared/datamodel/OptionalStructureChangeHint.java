// Stand-in for the maker's library com.calnolio.identifiable: OptionalStructureChangeHint, kept in memory.
package com.calnolio.identifiable.shared.datamodel;

public interface OptionalStructureChangeHint {
}
