// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: the response writer of the RES servlet; writes each row as a line of "column=value" pairs.
package calnolio.plaf.jre.service.res.messaging;

public class DefaultResponseWriter extends ResponseWriter {

	public static final DataField<ln.base_data.other.Skin> VIRTUAL_SKIN_FIELD = DataField.valueOf("$skin", ln.base_data.other.Skin.TYPE, true);

	public static final DataField<ln.base_data.text.Name> VIRTUAL_NAME_FIELD = DataField.valueOf("$name", ln.base_data.text.Name.TYPE, true);

	public static final DataField<ln.base_data.uri.URIPath> VIRTUAL_LOCK_FIELD = DataField.valueOf("$lock", ln.base_data.uri.URIPath.TYPE, true);

	public static final DataField<ln.base_data.uri.URIPath> VIRTUAL_PARENT_FIELD = DataField.valueOf("$parent", ln.base_data.uri.URIPath.TYPE, true);

	public static final DataField<ln.base_data.uri.URIPath> VIRTUAL_URI_FIELD = DataField.valueOf("$uri", ln.base_data.uri.URIPath.TYPE, true);

	private final java.io.OutputStream out;
	private final java.util.Map<String, ln.base_data.Data> current = new java.util.LinkedHashMap<>();

	public DefaultResponseWriter(calnolio.plaf.jre.service.res.messaging.ResponseResultHandler a, java.io.ByteArrayOutputStream b) {
		this.out = b;
	}

	public DefaultResponseWriter(calnolio.plaf.jre.service.res.messaging.ResponseResultHandler a, com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionOutputStream b, calnolio.plaf.jre.service.res.messaging.RQLWhereConditionInterpreter c) {
		this.out = b;
	}

	public void setColumns(calnolio.plaf.jre.service.res.messaging.DataField[] a) {
		super.setColumns(a);
	}

	@Override
	public <T extends ln.base_data.Data> void setData(DataField<T> field, T data) {
		super.setData(field, data);
		current.put(field.getName(), data);
	}

	/** Writes the row as one line of tab separated "column=value" pairs. */
	@Override
	public void write(boolean isTable) {
		super.write(isTable);
		StringBuilder line = new StringBuilder();
		for (java.util.Map.Entry<String, ln.base_data.Data> e : current.entrySet()) {
			line.append(line.length() == 0 ? "" : "\t").append(e.getKey()).append('=').append(e.getValue());
		}
		current.clear();
		try {
			out.write(line.append('\n').toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
