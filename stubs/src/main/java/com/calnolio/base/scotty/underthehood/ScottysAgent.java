// Stand-in for the maker's library com.calnolio.base: a provider (found by ServiceLoader) of the definitions of the beamable types of one vendor.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

public interface ScottysAgent {

	long[] getManagedBeamIds();

	BeamableDef<?> load(long beamId);

	/** Vendor id and class id of a beam id. */
	static int[] splitBeamId(long beamId) {
		return new int[] { (int) (beamId >>> 32), (int) beamId };
	}

	static <T> BeamableDef<T> register(BeamInfo<T> info, String name) {
		return new BeamableDef<>(info, name);
	}
}
