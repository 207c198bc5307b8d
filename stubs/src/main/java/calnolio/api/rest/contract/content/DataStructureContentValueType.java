// Stand-in for the maker's library calnolio.api: the content type of an operation's message that is a data structure; the project makes it for its lock operation and reads nothing back, so it keeps nothing.
package calnolio.api.rest.contract.content;

public class DataStructureContentValueType extends ContentValueType {

	public DataStructureContentValueType(ln.base_data.text.Name name, java.lang.String description, Object structure) {
	}
}
