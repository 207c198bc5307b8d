// Stand-in for the maker's library com.calnolio.common: ProjectNode with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.structure;

public class ProjectNode {
}
