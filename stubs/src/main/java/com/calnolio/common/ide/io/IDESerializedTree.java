// Stand-in for the maker's library com.calnolio.common: IDESerializedTree, kept in memory.
package com.calnolio.common.ide.io;

public class IDESerializedTree {
}
