// Stand-in for the maker's library com.calnolio.common: identifies a revision of a program source (branch and revision number).
package com.calnolio.common.ide;

public class RevisionID implements java.io.Serializable {

	private final Object branchID;
	private final ln.base_data.num.Int32 revisionNumber;

	/** The revision with the number on the branch. */
	public RevisionID(Object branchID, ln.base_data.num.Int32 revisionNumber) {
		this.branchID = branchID;
		this.revisionNumber = revisionNumber;
	}

	public ln.base_data.num.Int32 getRevisionNumber() {
		return revisionNumber;
	}

	public Object getBranchID() {
		return branchID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RevisionID && java.util.Objects.equals(((RevisionID) o).branchID, branchID)
				&& java.util.Objects.equals(((RevisionID) o).revisionNumber, revisionNumber);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(branchID, revisionNumber);
	}

	@Override
	public String toString() {
		return branchID + ":" + revisionNumber;
	}
}
