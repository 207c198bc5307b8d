// Stand-in for the maker's library com.calnolio.program: ComputerId with the members the project calls, values held in memory.
package com.calnolio.program;

public class ComputerId {

	public long mostSignificantBits;

	public long leastSignificantBits;
}
