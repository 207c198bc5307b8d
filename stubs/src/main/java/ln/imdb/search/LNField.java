// Stand-in for the maker's library ln.imdb: one named text field of an object for the full text search.
package ln.imdb.search;

public class LNField {

	private final String name;
	private final String value;

	public LNField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
