// Stand-in for the maker's library com.calnolio.adam: RFCNode, kept in memory.
package com.calnolio.adam.database.model.rfc;

public class RFCNode {
}
