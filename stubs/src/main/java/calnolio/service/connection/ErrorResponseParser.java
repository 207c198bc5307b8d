// Stand-in for the maker's library calnolio.service: reads the JSON error body of a REST response ({"errors":[{"status":"404","detail":"..."}]}, as the server's ResponseUtil writes it) with Jackson.
package calnolio.service.connection;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ErrorResponseParser {

	private final ObjectMapper mapper;
	private final byte[] body;
	private final int statusCode;

	public ErrorResponseParser(ObjectMapper mapper, byte[] body, int statusCode) {
		this.mapper = mapper;
		this.body = body;
		this.statusCode = statusCode;
	}

	/** The first error of the body; without one (or without a JSON body), the response's status with no detail. */
	public ClientErrorObject parseFirst() throws IOException {
		JsonNode first;
		try {
			first = body == null || body.length == 0 ? null : mapper.readTree(body).path("errors").path(0);
		} catch (JsonProcessingException notJson) {
			first = null;
		}
		if (first == null || !first.isObject()) {
			return new ClientErrorObject(statusCode, null);
		}
		int status = first.path("status").asInt(statusCode);
		return new ClientErrorObject(status, first.hasNonNull("detail") ? first.get("detail").asText() : null);
	}
}
