// Stand-in for the maker's library com.calnolio.adam: ProjectQueryNode, kept in memory.
package com.calnolio.adam.database.model.project;

public class ProjectQueryNode {
}
