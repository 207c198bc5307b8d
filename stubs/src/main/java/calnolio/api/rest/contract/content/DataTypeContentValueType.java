// Stand-in for the maker's library calnolio.api: DataTypeContentValueType with the members the project calls, values held in memory.
package calnolio.api.rest.contract.content;

public class DataTypeContentValueType extends ContentValueType {

	public DataTypeContentValueType(ln.base_data.text.Name a0, ln.base_data.DataType a1) {
	}
}
