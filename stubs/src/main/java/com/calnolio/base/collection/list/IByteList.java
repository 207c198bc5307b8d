// Stand-in for the maker's library com.calnolio.base: an immutable list of bytes (a beamable value).
package com.calnolio.base.collection.list;

import java.util.Arrays;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

public final class IByteList implements Beamable, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static final BeamInfo<IByteList> BEAM_INFO = BeamInfo.of(IByteList.class, 1, 101);

	private final byte[] bytes;

	private IByteList(byte[] bytes) {
		this.bytes = bytes;
	}

	public static IByteList of() {
		return new IByteList(new byte[0]);
	}

	public static IByteList of(byte[] bytes) {
		return new IByteList(bytes.clone());
	}

	public byte[] toArray() {
		return bytes.clone();
	}

	public int size() {
		return bytes.length;
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IByteList && Arrays.equals(bytes, ((IByteList) obj).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}
