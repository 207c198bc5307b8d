// Stand-in for the maker's library calnolio.api: the content type of a message field that is a value of a data type; the project makes it for its lock resource and reads nothing back, so it keeps nothing.
package calnolio.api.rest.contract.content;

public class DataTypeContentValueType extends ContentValueType {

	public DataTypeContentValueType(ln.base_data.text.Name name, ln.base_data.DataType dataType) {
	}
}
