// Stand-in for the maker's library calnolio.service: calls a servlet method over the server's REST servlet API (JSON by Jackson, session cookie).
package calnolio.service.connection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import com.calnolio.http.HttpMethod;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RestAccessDelegate {

	/** Builds the request for a path of the server. */
	@FunctionalInterface
	public interface RequestBuilder {
		Request build(URI uri, HttpMethod method, byte[] data);
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Supplier<String> sessionIdSupplier;
	private final RequestBuilder requestBuilder;

	public RestAccessDelegate(Supplier<String> sessionIdSupplier, RequestBuilder requestBuilder) {
		this.sessionIdSupplier = sessionIdSupplier;
		this.requestBuilder = requestBuilder;
	}

	public <T> T callServlet(int servletId, int methodId, HttpMethod method, int apiVersion, Type resultType,
			Object... arguments) throws RestAccessException, IOException, ClientException {
		byte[] body = MAPPER.writeValueAsBytes(arguments == null ? new Object[0] : arguments);
		URI uri = URI.create("/rest/servletapi/v" + apiVersion + "/" + servletId + "/" + methodId);
		Request request = requestBuilder.build(uri, method, body)
				.header("Content-Type", "application/json")
				.header("Accept", "application/json")
				.contentLength(body.length);
		String sessionId = sessionIdSupplier.get();
		if (sessionId != null) {
			request.header("Cookie", "calnolio_session_id=" + sessionId);
		}
		try (Response response = request.sendAndWait()) {
			byte[] answer = response.bodyAsBytes();
			if (response.status().isError()) {
				throw new RestAccessException(new ClientErrorObject(response.status().code(),
						answer == null ? null : new String(answer, StandardCharsets.UTF_8)));
			}
			if (answer == null || answer.length == 0 || resultType == void.class || resultType == Void.class) {
				return null;
			}
			return MAPPER.readValue(answer, MAPPER.getTypeFactory().constructType(resultType));
		}
	}
}
