// Stand-in for the maker's library com.calnolio.base: ScottysAgent, kept in memory.
package com.calnolio.base.scotty.underthehood;

public interface ScottysAgent {

	public static int[] splitBeamId(long a0) {
		return null;
	}

	public static com.calnolio.base.scotty.underthehood.BeamableDef<?> register(com.calnolio.base.scotty.BeamInfo<?> a0, java.lang.String a1) {
		return null;
	}

	long[] getManagedBeamIds();

	com.calnolio.base.scotty.underthehood.BeamableDef<?> load(long a0);
}
