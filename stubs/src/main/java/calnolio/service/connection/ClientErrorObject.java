// Stand-in for the maker's library calnolio.service: the error a REST call answered with: status code and details.
package calnolio.service.connection;

import java.io.Serializable;

public class ClientErrorObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int statusCode;
	private final String detail;

	public ClientErrorObject(int statusCode, String detail) {
		this.statusCode = statusCode;
		this.detail = detail;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getStatus() {
		return statusCode;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		return statusCode + (detail == null ? "" : ": " + detail);
	}

}
