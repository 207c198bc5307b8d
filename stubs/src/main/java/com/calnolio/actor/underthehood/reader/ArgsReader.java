// Stand-in for the maker's library com.calnolio.actor: reads the written values in order.
package com.calnolio.actor.underthehood.reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArgsReader {

	private final List<Object> values;
	private int next;

	public ArgsReader(List<Object> values) {
		this.values = new ArrayList<>(values);
	}

	public Object read() throws IOException {
		if (next >= values.size()) {
			throw new IOException("no more values");
		}
		return values.get(next++);
	}

	public String readString() throws IOException {
		return (String) read();
	}

	public <T> T readBeamable(Class<T> type) throws IOException {
		return type.cast(read());
	}
}
