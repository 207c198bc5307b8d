// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: the value of one column of a response row.
package calnolio.plaf.jre.service.res.messaging;

public class ColumnResult {

	private final ln.base_data.Data value;

	public ColumnResult(ln.base_data.Data value) {
		this.value = value;
	}

	/** The value of the column; null if the row has none. */
	public ln.base_data.Data getColumnValueForField() {
		return value;
	}
}
