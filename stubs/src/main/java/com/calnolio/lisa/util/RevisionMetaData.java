// Stand-in for the maker's library com.calnolio.lisa.util: what is known about one database revision (id, class, time of change).
package com.calnolio.lisa.util;

public class RevisionMetaData implements java.io.Serializable {

	private final long revisionID;
	private final String className;
	private final long lastChangeTime;

	public RevisionMetaData(long revisionID, String className, long lastChangeTime) {
		this.revisionID = revisionID;
		this.className = className;
		this.lastChangeTime = lastChangeTime;
	}

	public long getRevisionID() {
		return revisionID;
	}

	public String getClassName() {
		return className;
	}

	public long getLastChangeTime() {
		return lastChangeTime;
	}
}
