// Stand-in for the maker's library calnolio.service: RestAccessDelegate with the members the project calls, values held in memory.
package calnolio.service.connection;

public class RestAccessDelegate {

	public RestAccessDelegate(java.util.function.Supplier<java.lang.String> a0, Object a1) {
	}

	public Object callServlet(int a0, int a1, com.calnolio.http.HttpMethod a2, int a3, java.lang.reflect.Type a4, java.lang.Object[] a5) {
		return null;
	}
}
