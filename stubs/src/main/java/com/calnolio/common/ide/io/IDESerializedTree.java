// Stand-in for the maker's library com.calnolio.common: the type IDESerializedTree, which the project only names (no member of it is called).
package com.calnolio.common.ide.io;

public class IDESerializedTree {
}
