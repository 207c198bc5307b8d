// Stand-in for the maker's library com.calnolio.identifiable: the interface OptionalStructureChangeHint: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.shared.datamodel;

public interface OptionalStructureChangeHint {
}
