// Stand-in for the maker's library com.calnolio.program: ProgramPaths with the members the project calls, values held in memory.
package com.calnolio.program;

public class ProgramPaths {

	public static ProgramPaths get() {
		return null;
	}

	public Object resourceVerifierLookup() {
		return null;
	}

	public Object programDirectory;

	public Object programDataDirectory;
}
