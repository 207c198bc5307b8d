// Stand-in for the maker's library com.calnolio.base: reads a beamable object: the readers of its named fields, in the order they were written.
package com.calnolio.base.scotty.underthehood;

import java.util.List;

import com.calnolio.base.scotty.BeamInfo;

public class BeamableObjectReader {

	private final ValueReader reader;

	public BeamableObjectReader(List<Object> values) {
		this.reader = new ValueReader(values.iterator());
	}

	/** The reader at the named field (the fields are read in their written order). */
	public ValueReader position(String fieldName) {
		return reader;
	}

	public void validate(Object value, BeamInfo<?> info) {
		info.validate(value);
	}
}
