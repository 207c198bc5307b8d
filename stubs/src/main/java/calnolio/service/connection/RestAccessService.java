// Stand-in for the maker's library calnolio.service: calls a servlet of the server by class and method number (found by ServiceLoader).
package calnolio.service.connection;

import java.lang.reflect.Type;

import com.calnolio.http.HttpMethod;

public interface RestAccessService {

	<T> T callServlet(int servletId, int methodId, HttpMethod httpMethod, int apiVersion, Type resultType,
			Object... arguments) throws RestAccessException, java.io.IOException, com.calnolio.http.client.ClientException;
}
