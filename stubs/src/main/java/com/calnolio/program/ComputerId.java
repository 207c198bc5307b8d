// Stand-in for the maker's library com.calnolio.program: ComputerId, kept in memory.
package com.calnolio.program;

public class ComputerId {

	public long mostSignificantBits;

	public long leastSignificantBits;
}
