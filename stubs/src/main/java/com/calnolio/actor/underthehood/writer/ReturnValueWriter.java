// Stand-in for the maker's library com.calnolio.actor: collects the written values; within one process they are handed over as they are.
package com.calnolio.actor.underthehood.writer;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.base.scotty.Beamable;

public class ReturnValueWriter {

	private final List<Object> values = new ArrayList<>();

	public void writeString(String value) {
		values.add(value);
	}

	public void writeBeamable(Beamable value) {
		values.add(value);
	}

	public void write(Object value) {
		values.add(value);
	}

	public List<Object> values() {
		return values;
	}
}
