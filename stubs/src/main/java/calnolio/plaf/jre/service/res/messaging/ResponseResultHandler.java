// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public interface ResponseResultHandler  {

	/** The content type of the response, e.g. "text/plain; charset=UTF-8". */
	String getContentType();
}
