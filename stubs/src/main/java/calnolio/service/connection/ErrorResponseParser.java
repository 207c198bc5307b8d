// Stand-in for the maker's library calnolio.service: ErrorResponseParser with the members the project calls, values held in memory.
package calnolio.service.connection;

public class ErrorResponseParser {

	public ErrorResponseParser(com.fasterxml.jackson.databind.ObjectMapper a0, Object a1, int a2) {
	}

	public calnolio.service.connection.ClientErrorObject parseFirst() {
		return null;
	}
}
