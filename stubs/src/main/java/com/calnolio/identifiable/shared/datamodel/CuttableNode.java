// Stand-in for the maker's library com.calnolio.identifiable: a node that can be marked as cut (for a later paste).
package com.calnolio.identifiable.shared.datamodel;

public interface CuttableNode {

	void setMarkedAsCut(boolean markedAsCut);
}
