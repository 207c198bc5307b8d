// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: writes a response as CSV (comma separated, quoted where needed, a header line of column names).
package calnolio.plaf.jre.service.res.messaging;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import ln.base_data.DataType;

public class CSVResponseResultHandler implements ResponseResultHandler {

	public static final ResponseResultHandler INSTANCE = new CSVResponseResultHandler();

	@Override
	public String getContentType() {
		return "text/csv; charset=UTF-8";
	}

	@Override
	public void writeHeaderContent(List<String> headers, List<DataType> types, OutputStream body) throws IOException {
		StringBuilder line = new StringBuilder();
		for (String header : headers) {
			line.append(line.length() == 0 ? "" : ",").append(quote(header));
		}
		body.write(line.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void writeRowContent(Iterator<ColumnResult> row, OutputStream body) throws IOException {
		StringBuilder line = new StringBuilder();
		boolean first = true;
		while (row.hasNext()) {
			line.append(first ? "" : ",").append(quote(ResponseResultHandler.encode(row.next().getColumnValueForField())));
			first = false;
		}
		body.write(line.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String quote(String value) {
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
			return value;
		}
		return '"' + value.replace("\"", "\"\"") + '"';
	}
}
