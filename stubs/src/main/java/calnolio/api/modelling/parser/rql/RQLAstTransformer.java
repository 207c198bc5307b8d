// Stand-in for the maker's library calnolio.api: RQLAstTransformer with the members the project calls, values held in memory.
package calnolio.api.modelling.parser.rql;

public class RQLAstTransformer {

	public boolean hasIncludingLevels() {
		return false;
	}

	public java.util.Collection<String> getIncludingColumnNames() {
		return new java.util.ArrayList<>();
	}

	public java.util.Optional<Integer> getIncludingLevels() {
		return java.util.Optional.empty();
	}

	/** The dotted resource names of the condition (a.b.c); none without a parsed condition. */
	public java.util.List<String> getDottedResourceNames() {
		return new java.util.ArrayList<>();
	}
}
