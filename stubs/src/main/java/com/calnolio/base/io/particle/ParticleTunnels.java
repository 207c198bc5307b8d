// Stand-in for the maker's library com.calnolio.base: ParticleTunnels, kept in memory.
package com.calnolio.base.io.particle;

public class ParticleTunnels {

	public static Object read(com.calnolio.base.io.bytes.RByteTunnel a0) {
		return null;
	}

	public static com.calnolio.base.io.particle.WParticleTunnel write(java.lang.Object a0) {
		return null;
	}
}
