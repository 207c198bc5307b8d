// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: writes a response in the RQL stream format: a line of tab separated column names, then one line of tab separated values per row.
package calnolio.plaf.jre.service.res.messaging;

public class RQLStreamingResultHandler implements ResponseResultHandler {

	public static final ResponseResultHandler INSTANCE = new RQLStreamingResultHandler();

	@Override
	public String getContentType() {
		return "text/plain; charset=UTF-8";
	}
}
