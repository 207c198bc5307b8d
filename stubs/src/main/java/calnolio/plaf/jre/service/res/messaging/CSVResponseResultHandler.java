// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class CSVResponseResultHandler implements ResponseResultHandler {

	public static final ResponseResultHandler INSTANCE = new CSVResponseResultHandler();

	@Override
	public String getContentType() {
		return "text/csv; charset=UTF-8";
	}
}
