// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class CSVRequestReader extends RequestReader {

	public CSVRequestReader(ln.base_io_old.CharReader a) {
	}
}
