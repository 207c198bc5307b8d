// Stand-in for the maker's library com.calnolio.lisa.util: writes CSV lines.
package com.calnolio.lisa.util.csv;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public final class CSVWriter {

	private CSVWriter() {
	}

	/** Writes lines as RFC 4180 says: fields with separator, quote or line break are quoted, quotes doubled, CRLF line ends. */
	public static final class RFC4180CSVWriter implements AutoCloseable {

		private final Writer writer;
		private final char separator;

		private RFC4180CSVWriter(Writer writer, char separator) {
			this.writer = writer;
			this.separator = separator;
		}

		public static RFC4180CSVWriter create(Writer writer, char separator) {
			return new RFC4180CSVWriter(writer, separator);
		}

		public void writeLine(List<?> fields) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				String f = fields.get(i) == null ? "" : fields.get(i).toString();
				if (f.indexOf(separator) >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0 || f.indexOf('\r') >= 0) {
					sb.append('"').append(f.replace("\"", "\"\"")).append('"');
				} else {
					sb.append(f);
				}
			}
			writer.write(sb.append("\r\n").toString());
		}

		@Override
		public void close() throws IOException {
			writer.flush();
		}
	}
}
