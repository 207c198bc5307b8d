// Stand-in for the maker's library com.calnolio.adam: SpecNode, kept in memory.
package com.calnolio.adam.database.model.feature;

public class SpecNode {
}
