// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class RQLStreamingRequestReader extends RequestReader {

	public RQLStreamingRequestReader(com.calnolio.lisa.web.shared.HTTPInputStream a) {
	}
}
