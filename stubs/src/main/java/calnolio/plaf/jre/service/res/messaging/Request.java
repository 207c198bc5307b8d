// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a request message of a resource operation, read through a RequestReader.
package calnolio.plaf.jre.service.res.messaging;

public interface Request extends Message {

	/** Whether the request carries no data. */
	boolean isReaderContentEmpty();
}
