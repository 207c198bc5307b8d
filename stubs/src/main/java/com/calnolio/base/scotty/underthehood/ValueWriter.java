// Stand-in for the maker's library com.calnolio.base: ValueWriter, kept in memory.
package com.calnolio.base.scotty.underthehood;

public class ValueWriter {

	public void writeBeamable(com.calnolio.base.collection.list.IByteList a0) {
	}
}
