// Stand-in for the maker's library com.calnolio.base: describes a beamable type: its class, its beam id and its type token.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.Type;

public final class BeamInfo<T> {

	public final Type type;
	private final Class<T> javaClass;
	private final BeamId beamId;

	private BeamInfo(Class<T> javaClass, BeamId beamId) {
		this.javaClass = javaClass;
		this.type = Type.of(javaClass);
		this.beamId = beamId;
	}

	public Class<T> javaClass() {
		return javaClass;
	}

	public static <T> BeamInfo<T> of(Class<T> type, int vendorId, int classId) {
		return new BeamInfo<>(type, new BeamId(vendorId, classId));
	}

	public BeamId beamId() {
		return beamId;
	}

	/** Fails when the value is not of this type. */
	public void validate(Object value) {
		if (value != null && !javaClass.isInstance(value)) {
			throw new IllegalArgumentException(value.getClass().getName() + " is no " + javaClass.getName());
		}
	}
}
