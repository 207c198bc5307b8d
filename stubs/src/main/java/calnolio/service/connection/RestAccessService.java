// Stand-in for the maker's library calnolio.service: RestAccessService, kept in memory.
package calnolio.service.connection;

public interface RestAccessService {

	Object callServlet(int a0, int a1, com.calnolio.http.HttpMethod a2, int a3, java.lang.reflect.Type a4, java.lang.Object... a5) throws calnolio.service.connection.RestAccessException;
}
