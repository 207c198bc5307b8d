// Stand-in for the maker's library com.calnolio.common: RevisionContainer with the members the project calls, values held in memory.
package com.calnolio.common.ide;

public class RevisionContainer {

	public com.calnolio.common.ide.RevisionID getRevisionID() {
		return null;
	}
}
