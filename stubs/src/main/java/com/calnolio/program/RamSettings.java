// Stand-in for the maker's library com.calnolio.program: RamSettings with the members the project calls, values held in memory.
package com.calnolio.program;

public enum RamSettings {
	DEFAULT;

	public static RamSettings of(int a0, int a1, int a2) {
		return null;
	}

	public static java.util.Optional<com.calnolio.program.RamSettings> materializeFromLocalFile(java.lang.Object a0, java.lang.Object a1) {
		return null;
	}

	public Object beamToLocalFile(java.lang.Object a0, java.lang.Object a1) {
		return null;
	}

	public int maxHeapSizeRel;

	public int maxHeapSize;

	public int minHeapSize;
}
