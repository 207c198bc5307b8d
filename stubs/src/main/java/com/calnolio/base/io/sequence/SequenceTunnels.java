// Stand-in for the maker's library com.calnolio.base: opens a sequence tunnel (RSequenceTunnel) that reads the records of a tunnel of bytes.
package com.calnolio.base.io.sequence;

public class SequenceTunnels {

	public static com.calnolio.base.io.sequence.RSequenceTunnel read(com.calnolio.base.io.bytes.RRandomAccessByteTunnel byteTunnel) {
		return new RSequenceTunnel(byteTunnel);
	}
}
