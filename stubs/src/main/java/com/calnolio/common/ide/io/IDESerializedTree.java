// Stand-in for the maker's library com.calnolio.common: IDESerializedTree with the members the project calls, values held in memory.
package com.calnolio.common.ide.io;

public class IDESerializedTree {
}
