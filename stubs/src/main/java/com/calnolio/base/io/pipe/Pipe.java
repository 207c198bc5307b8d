// Stand-in for the maker's library com.calnolio.base: Pipe with the members the project calls, values held in memory.
package com.calnolio.base.io.pipe;

public class Pipe {

	public static com.calnolio.base.io.pipe.Pipe of(int a0) {
		return null;
	}

	public com.calnolio.base.io.bytes.RByteTunnel readTunnel() {
		return null;
	}

	public com.calnolio.base.io.bytes.WByteTunnel writeTunnel() {
		return null;
	}
}
