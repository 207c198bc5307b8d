// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class RQLStreamingResultHandler implements ResponseResultHandler {

	public static final ResponseResultHandler INSTANCE = new RQLStreamingResultHandler();

	@Override
	public String getContentType() {
		return "text/plain; charset=UTF-8";
	}
}
