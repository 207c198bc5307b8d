// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: writes the header, the rows and the end of a response body in one content type.
package calnolio.plaf.jre.service.res.messaging;

public interface ResponseResultHandler  {

	/** The content type of the response, e.g. "text/plain; charset=UTF-8". */
	String getContentType();

	/** Writes the column names before the first row; here one line of tab separated names. */
	default void writeHeaderContent(java.util.List<String> headers, java.util.List<ln.base_data.DataType> types, java.io.OutputStream body) throws java.io.IOException {
		body.write((String.join("\t", headers) + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Writes one row; here one line of tab separated values in the string coding of their types (empty for none or NIL). */
	default void writeRowContent(java.util.Iterator<ColumnResult> row, java.io.OutputStream body) throws java.io.IOException {
		StringBuilder line = new StringBuilder();
		boolean first = true;
		while (row.hasNext()) {
			line.append(first ? "" : "\t").append(encode(row.next().getColumnValueForField()).replace('\t', ' ').replace('\n', ' '));
			first = false;
		}
		body.write(line.append('\n').toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Writes what follows the last row; here nothing. */
	default void writeFooterContent(java.io.OutputStream body) throws java.io.IOException {
	}

	/** The value in the string coding of its type; empty for none or NIL. */
	static String encode(ln.base_data.Data value) {
		if (value == null || value.isNIL()) {
			return "";
		}
		String encoded = value.encode();
		return encoded == null ? String.valueOf(value) : encoded;
	}
}
