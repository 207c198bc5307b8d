// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: reads a request body in CSV (a header line of column names, then one row per line, comma separated, "quoted" where needed).
package calnolio.plaf.jre.service.res.messaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSVRequestReader extends RequestReader {

	public CSVRequestReader(ln.base_io_old.CharReader reader) throws IOException {
		super(readRows(new BufferedReader(reader), CSVRequestReader::cells));
	}

	static List<String> cells(String line) {
		List<String> cells = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				cells.add(cell.toString());
				cell.setLength(0);
			} else if (c != '\r') {
				cell.append(c);
			}
		}
		cells.add(cell.toString());
		return cells;
	}
}
