// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a response message of a resource operation, filled row by row.
package calnolio.plaf.jre.service.res.messaging;

import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;

public interface Response extends Message {

	/** The column with the path of the resource a row describes. */
	DataField<URIPath> URI_COLUMN = DataField.valueOf("uri", URIPath.TYPE, true);

	/** Fills the data of the current row; responses that are filled through setters do nothing. */
	default void fillRowData() throws ResourceException {
	}

	/** Hands the current row to the writer; responses without rows of their own write nothing. */
	default void write() {
	}
}
