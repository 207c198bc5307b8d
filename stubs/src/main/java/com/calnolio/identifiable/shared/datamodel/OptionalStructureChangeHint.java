// Stand-in for the maker's library com.calnolio.identifiable: OptionalStructureChangeHint with the members the project calls, values held in memory.
package com.calnolio.identifiable.shared.datamodel;

public interface OptionalStructureChangeHint {
}
