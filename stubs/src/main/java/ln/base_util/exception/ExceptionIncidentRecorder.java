// Stand-in for the maker's library ln.base_util: records exceptions that happened so they can be listed (as JSON).
package ln.base_util.exception;

import java.time.Instant;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ExceptionIncidentRecorder {

	private static final int MAX = 100;
	private static final ExceptionIncidentRecorder INSTANCE = new ExceptionIncidentRecorder();

	private final ObjectMapper mapper = new ObjectMapper();
	private final ArrayNode incidents = mapper.createArrayNode();

	public static ExceptionIncidentRecorder getInstance() {
		return INSTANCE;
	}

	public synchronized void record(Throwable t) {
		ObjectNode node = incidents.addObject();
		node.put("time", Instant.now().toString());
		node.put("type", t.getClass().getName());
		node.put("message", String.valueOf(t.getMessage()));
		while (incidents.size() > MAX) {
			incidents.remove(0);
		}
	}

	public synchronized ArrayNode getExceptionIncidents() {
		return incidents.deepCopy();
	}
}
