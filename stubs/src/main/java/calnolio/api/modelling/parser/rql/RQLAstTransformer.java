// Stand-in for the maker's library calnolio.api: RQLAstTransformer with the members the project calls, values held in memory.
package calnolio.api.modelling.parser.rql;

public class RQLAstTransformer {

	public boolean hasIncludingLevels() {
		return false;
	}

	public Object getIncludingColumnNames() {
		return null;
	}

	public Object getIncludingLevels() {
		return null;
	}
}
