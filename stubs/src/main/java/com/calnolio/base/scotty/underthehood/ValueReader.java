// Stand-in for the maker's library com.calnolio.base: ValueReader, kept in memory.
package com.calnolio.base.scotty.underthehood;

public class ValueReader {

	public Object readBeamable(java.lang.Class<com.calnolio.base.collection.list.IByteList> a0) {
		return null;
	}

	public java.lang.String readString() {
		return null;
	}
}
