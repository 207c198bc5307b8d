// Stand-in for the maker's library calnolio.api: the interface Skinnable: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest;

public interface Skinnable {

	/** The type of the object's name; plain names unless the object says otherwise. */
	default ln.base_data.text.NameData.NameDataType getNameDataType() {
		return ln.base_data.text.Name.TYPE;
	}

	void delete();
}
