// Stand-in for the maker's library com.calnolio.base: BeamableDef, kept in memory.
package com.calnolio.base.scotty.underthehood;

public class BeamableDef<T> {

	public Object superClass(com.calnolio.base.scotty.BeamId a0) {
		return null;
	}
}
