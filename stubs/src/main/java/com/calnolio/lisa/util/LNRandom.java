// Stand-in for the maker's library com.calnolio.lisa.util: a seeded pseudo-random number generator.
package com.calnolio.lisa.util;

public class LNRandom extends java.util.Random {

	public LNRandom(long seed) {
		super(seed);
	}
}
