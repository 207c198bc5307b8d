// Stand-in for the maker's library calnolio.api: Skinnable with the members the project calls, values held in memory.
package calnolio.api.rest;

public interface Skinnable {

	ln.base_data.text.NameData.NameDataType getNameDataType();

	void delete();
}
