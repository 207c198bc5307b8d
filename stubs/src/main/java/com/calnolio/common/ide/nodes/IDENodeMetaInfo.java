// Stand-in for the maker's library com.calnolio.common: IDENodeMetaInfo, kept in memory.
package com.calnolio.common.ide.nodes;

public class IDENodeMetaInfo {
}
