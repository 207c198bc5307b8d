// Stand-in for the maker's library com.calnolio.common: ProjectNode, kept in memory.
package com.calnolio.common.ide.nodes.structure;

public class ProjectNode {
}
