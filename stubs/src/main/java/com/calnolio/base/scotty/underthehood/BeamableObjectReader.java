// Stand-in for the maker's library com.calnolio.base: BeamableObjectReader, kept in memory.
package com.calnolio.base.scotty.underthehood;

public class BeamableObjectReader {

	public com.calnolio.base.scotty.underthehood.ValueReader position(java.lang.String a0) {
		return null;
	}

	public void validate(Object a0, com.calnolio.base.scotty.BeamInfo<?> a1) {
	}
}
