// Stand-in for the maker's library com.calnolio.base: SequenceTunnels with the members the project calls, values held in memory.
package com.calnolio.base.io.sequence;

public class SequenceTunnels {

	public static com.calnolio.base.io.sequence.RSequenceTunnel read(com.calnolio.base.io.bytes.RRandomAccessByteTunnel byteTunnel) {
		return new RSequenceTunnel(byteTunnel);
	}
}
