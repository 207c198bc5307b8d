// Stand-in for the maker's library com.calnolio.base: SequenceTunnels with the members the project calls, values held in memory.
package com.calnolio.base.io.sequence;

public class SequenceTunnels {

	public static Object read(com.calnolio.base.io.bytes.RRandomAccessByteTunnel a0) {
		return null;
	}
}
