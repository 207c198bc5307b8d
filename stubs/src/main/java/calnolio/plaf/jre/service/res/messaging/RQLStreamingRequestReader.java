// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: reads a request body in the RQL stream format of RQLStreamingResultHandler (a line of tab separated column names, then one line of tab separated values per row).
package calnolio.plaf.jre.service.res.messaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RQLStreamingRequestReader extends RequestReader {

	public RQLStreamingRequestReader(com.calnolio.lisa.web.shared.HTTPInputStream in) throws IOException {
		super(readRows(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), line -> Arrays.asList(line.split("\t", -1))));
	}
}
