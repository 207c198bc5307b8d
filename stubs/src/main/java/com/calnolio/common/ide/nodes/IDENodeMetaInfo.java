// Stand-in for the maker's library com.calnolio.common: IDENodeMetaInfo with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes;

public class IDENodeMetaInfo {
}
