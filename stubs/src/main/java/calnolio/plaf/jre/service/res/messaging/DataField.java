// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a column holding values of one data type.
package calnolio.plaf.jre.service.res.messaging;

import ln.base_data.Data;
import ln.base_data.DataType;

public class DataField<T extends Data> extends Field {

	private final DataType<T> dataType;

	protected DataField(String name, DataType<T> dataType, boolean nillable) {
		super(name, !nillable);
		this.dataType = dataType;
	}

	/**
	 * @param nillable whether the column may be left out or be NIL; a column that may not is mandatory
	 */
	public static <T extends Data> DataField<T> valueOf(String name, DataType<T> dataType, boolean nillable) {
		return new DataField<>(name, dataType, nillable);
	}

	public DataType<T> getDataType() {
		return dataType;
	}
}
