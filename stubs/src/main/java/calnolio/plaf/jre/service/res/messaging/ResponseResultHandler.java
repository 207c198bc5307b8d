// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public interface ResponseResultHandler  {

	/** The content type of the response, e.g. "text/plain; charset=UTF-8". */
	String getContentType();

	/** Writes the column names and their types before the first row; here one line of tab separated names. */
	default void writeHeaderContent(java.util.List<String> headers, java.util.List<ln.base_data.DataType> types, java.io.OutputStream body) throws java.io.IOException {
		body.write((String.join("\t", headers) + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Writes one row; here one line of tab separated values. */
	default void writeRowContent(java.util.Iterator<ColumnResult> row, java.io.OutputStream body) throws java.io.IOException {
		StringBuilder line = new StringBuilder();
		while (row.hasNext()) {
			line.append(line.length() == 0 ? "" : "\t").append(row.next().getColumnValueForField());
		}
		body.write(line.append('\n').toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Writes what follows the last row; here nothing. */
	default void writeFooterContent(java.io.OutputStream body) throws java.io.IOException {
	}
}
