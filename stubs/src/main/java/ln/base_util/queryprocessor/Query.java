// Stand-in for the maker's library ln.base_util: checks a full-text query and hands it on in a normalized form.
package ln.base_util.queryprocessor;

public final class Query {

	private Query() {
	}

	/** The query with runs of blanks made one; refused when empty or when quotes or brackets do not match. */
	public static String create(String query) throws QueryException {
		if (query == null || query.trim().isEmpty()) {
			throw new QueryException("empty query");
		}
		int depth = 0;
		boolean quoted = false;
		for (char c : query.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')' && --depth < 0) {
				throw new QueryException("unbalanced brackets: " + query);
			}
		}
		if (quoted || depth != 0) {
			throw new QueryException("unbalanced quotes or brackets: " + query);
		}
		return query.trim().replaceAll("\\s+", " ");
	}
}
