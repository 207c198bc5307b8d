// Stand-in for the maker's library com.calnolio.objectbase: Objectbases, kept in memory.
package com.calnolio.objectbase;

public class Objectbases {

	public static Object initFileBasedFromTunnel(com.calnolio.file.DirectoryPath a0, com.calnolio.objectbase.ObjectbaseOptions a1, com.calnolio.base.io.particle.RParticleTunnel a2) {
		return null;
	}
}
