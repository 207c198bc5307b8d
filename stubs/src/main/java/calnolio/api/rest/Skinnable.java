// Stand-in for the maker's library calnolio.api: Skinnable, kept in memory.
package calnolio.api.rest;

public interface Skinnable {

	Object getNameDataType();

	void delete();
}
