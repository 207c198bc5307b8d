// Stand-in for the maker's library com.calnolio.program: SwReleaseDirectory with the members the project calls, values held in memory.
package com.calnolio.program;

public class SwReleaseDirectory {

	public com.calnolio.program.SwReleaseDirectory increase(int a0) {
		return null;
	}

	public static boolean isValid(java.lang.String a0) {
		return false;
	}

	public static com.calnolio.program.SwReleaseDirectory of(java.lang.String a0) {
		return null;
	}

	public int compareTo(com.calnolio.program.SwReleaseDirectory a0) {
		return 0;
	}
}
