// Stand-in for the maker's library com.calnolio.base: base of the beamable objects; within one process they are passed as they are.
package com.calnolio.base.scotty;

import java.io.Serializable;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

public abstract class FacelessBeamableValue implements Beamable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final BeamInfo<FacelessBeamableValue> BEAM_INFO = BeamInfo.of(FacelessBeamableValue.class, 1, 3002);

	protected FacelessBeamableValue() {
	}

	protected FacelessBeamableValue(BeamableObjectReader reader) {
	}
}
