// Stand-in for the maker's library com.calnolio.base: the id of a beamable (serialisable) type: vendor id and class id.
package com.calnolio.base.scotty;

import java.io.Serializable;

public final class BeamId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int vendorId;
	private final int classId;

	public BeamId(int vendorId, int classId) {
		this.vendorId = vendorId;
		this.classId = classId;
	}

	public int vendorId() {
		return vendorId;
	}

	public int classId() {
		return classId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BeamId && ((BeamId) obj).vendorId == vendorId && ((BeamId) obj).classId == classId;
	}

	@Override
	public int hashCode() {
		return vendorId * 31 + classId;
	}

	@Override
	public String toString() {
		return vendorId + "," + classId;
	}
}
