// Stand-in for the maker's library com.calnolio.program: the identity of a computer as two longs, written as a UUID.
package com.calnolio.program;

public class ComputerId {

	public long mostSignificantBits;

	public long leastSignificantBits;

	public ComputerId(long mostSignificantBits, long leastSignificantBits) {
		this.mostSignificantBits = mostSignificantBits;
		this.leastSignificantBits = leastSignificantBits;
	}

	/** In the form of a UUID. */
	@Override
	public String toString() {
		return new java.util.UUID(mostSignificantBits, leastSignificantBits).toString();
	}
}
