// Stand-in for the maker's library com.calnolio.common: RevisionContainer, kept in memory.
package com.calnolio.common.ide;

public class RevisionContainer {

	public com.calnolio.common.ide.RevisionID getRevisionID() {
		return null;
	}
}
