// Stand-in for the maker's library com.calnolio.base: byte tunnels over byte arrays held in memory.
package com.calnolio.base.io.ram;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.calnolio.base.io.bytes.RByteTunnel;

public final class RamTunnels {

	private RamTunnels() {
	}

	public static RByteTunnel wrap(byte[] bytes) {
		return new RByteTunnel(new ByteArrayInputStream(bytes), "ram");
	}

	/** Reads the whole tunnel into memory. */
	public static byte[] read(RByteTunnel tunnel) throws IOException {
		try (tunnel) {
			return tunnel.readRemaining();
		}
	}
}
