// Stand-in for the maker's library com.calnolio.base: reads the field values of a beamable in order.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;
import java.util.Iterator;

public class ValueReader {

	private final Iterator<Object> values;

	public ValueReader(Iterator<Object> values) {
		this.values = values;
	}

	private Object next() throws IOException {
		if (!values.hasNext()) {
			throw new IOException("no more values");
		}
		return values.next();
	}

	public <T> T readBeamable(Class<T> type) throws IOException {
		return type.cast(next());
	}

	public String readString() throws IOException {
		return (String) next();
	}
}
