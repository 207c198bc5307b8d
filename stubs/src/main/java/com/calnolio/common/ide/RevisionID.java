// Stand-in for the maker's library com.calnolio.common: RevisionID, kept in memory.
package com.calnolio.common.ide;

public class RevisionID {

	public void getRevisionNumber() {
	}

	public Object getBranchID() {
		return null;
	}

	public RevisionID(Object a0, ln.base_data.num.Int32 a1) {
	}
}
