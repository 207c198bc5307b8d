// Stand-in for the maker's library com.calnolio.adam: AssignmentNode, kept in memory.
package com.calnolio.adam.database.model.assignment;

public class AssignmentNode {
}
