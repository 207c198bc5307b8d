// Stand-in for the maker's library ln.xml: thrown when an XML stream cannot be written or read.
package ln.xml;

public class LNXMLStreamException extends Exception {

	public LNXMLStreamException(String message) {
		super(message);
	}

	public LNXMLStreamException(Throwable cause) {
		super(cause);
	}
}
