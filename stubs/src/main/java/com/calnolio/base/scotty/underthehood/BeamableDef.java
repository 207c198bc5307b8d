// Stand-in for the maker's library com.calnolio.base: the definition of a beamable type: its super type and its fields.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

public class BeamableDef<T> {

	private final BeamInfo<T> info;
	private final String name;
	private BeamId superClass;
	private final List<String> fields = new ArrayList<>();
	private Reader<T> reader;
	private Writer writer;

	/** Builds an object from its beamed fields. */
	@FunctionalInterface
	public interface Reader<T> {
		T read(BeamableObjectReader reader) throws IOException;
	}

	/** Writes the fields of an object. */
	@FunctionalInterface
	public interface Writer {
		void write(Object beamable, ValueWriter writer) throws IOException;
	}

	BeamableDef(BeamInfo<T> info, String name) {
		this.info = info;
		this.name = name;
	}

	public BeamableDef<T> superClass(BeamId superClass) {
		this.superClass = superClass;
		return this;
	}

	public BeamableDef<T> field(int version, String fieldName, Type type) {
		fields.add(fieldName);
		return this;
	}

	public BeamableDef<T> read(Reader<T> reader) {
		this.reader = reader;
		return this;
	}

	public BeamableDef<T> write(Writer writer) {
		this.writer = writer;
		return this;
	}

	public T readObject(BeamableObjectReader objectReader) throws IOException {
		if (reader == null) {
			throw new IOException("no reader registered for " + name);
		}
		return reader.read(objectReader);
	}

	public void writeObject(Object beamable, ValueWriter valueWriter) throws IOException {
		if (writer == null) {
			throw new IOException("no writer registered for " + name);
		}
		writer.write(beamable, valueWriter);
	}

	public BeamInfo<T> info() {
		return info;
	}

	public String name() {
		return name;
	}

	public List<String> fields() {
		return fields;
	}
}
