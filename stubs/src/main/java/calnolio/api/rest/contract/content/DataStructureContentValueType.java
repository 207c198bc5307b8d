// Stand-in for the maker's library calnolio.api: DataStructureContentValueType with the members the project calls, values held in memory.
package calnolio.api.rest.contract.content;

public class DataStructureContentValueType extends ContentValueType {

	public DataStructureContentValueType(ln.base_data.text.Name a0, java.lang.String a1, Object a2) {
	}
}
