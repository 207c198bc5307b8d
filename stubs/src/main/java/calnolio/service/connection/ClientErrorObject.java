// Stand-in for the maker's library calnolio.service: ClientErrorObject, kept in memory.
package calnolio.service.connection;

public class ClientErrorObject {

	public ClientErrorObject(int a0, Object a1) {
	}

	public ClientErrorObject(int a0, java.lang.String a1) {
	}

	public java.lang.String getDetail() {
		return null;
	}
}
