// Stand-in for the maker's library com.calnolio.base: writes the field values of a beamable in order; within one process they are kept as they are.
package com.calnolio.base.scotty.underthehood;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.base.scotty.Beamable;

public class ValueWriter {

	private final List<Object> values = new ArrayList<>();

	public ValueWriter writeBeamable(Beamable value) {
		values.add(value);
		return this;
	}

	public ValueWriter writeString(String value) {
		values.add(value);
		return this;
	}

	public List<Object> values() {
		return values;
	}
}
