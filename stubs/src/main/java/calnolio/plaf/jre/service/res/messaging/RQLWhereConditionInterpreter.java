// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: reads the RQL query of a REST read from the URL properties and applies it to the rows written.
package calnolio.plaf.jre.service.res.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ln.base_data.Data;
import ln.base_data.uri.URIPath;

import calnolio.api.modelling.parser.rql.RQLAstTransformer;
import calnolio.api.rest.exceptions.ResourceException;

/**
 * The query is the URL property "rql" (a whole query), or is made of the properties "select",
 * "from", "where", "including" and "levels" (keys in any case), e.g.
 * ?select=name,parent.name&where=level>1 and name like 'A%'&including=children&levels=2.
 */
public class RQLWhereConditionInterpreter {

	private static final String[] CLAUSES = {"select", "from", "where", "including", "levels"};

	private final URIPath path;
	private final RQLAstTransformer astTransformer;

	public RQLWhereConditionInterpreter(URIPath path, Properties properties) throws ResourceException {
		this.path = path;
		String query = property(properties, "rql");
		if (query == null) {
			StringBuilder built = new StringBuilder();
			for (String clause : CLAUSES) {
				String value = property(properties, clause);
				if (value != null && !value.trim().isEmpty()) {
					built.append(clause).append(' ').append(value).append(' ');
				}
			}
			query = built.toString();
		}
		try {
			this.astTransformer = new RQLAstTransformer(query);
		} catch (ResourceException e) {
			throw new ResourceException(e.getMessage() + " (request " + path + ")");
		}
	}

	private static String property(Properties properties, String key) {
		if (properties == null) {
			return null;
		}
		for (Map.Entry<Object, Object> e : properties.entrySet()) {
			if (key.equalsIgnoreCase(String.valueOf(e.getKey()))) {
				return String.valueOf(e.getValue());
			}
		}
		return null;
	}

	/** The selected columns, then the further columns the condition reads ("*" for all columns of the resource). */
	public List<String> getAllUsedColumnNames() {
		List<String> names = new ArrayList<>(astTransformer.getSelectedColumnNames());
		for (String name : astTransformer.getConditionColumnNames()) {
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	public RQLAstTransformer getAstTransformer() {
		return astTransformer;
	}

	/** Whether the row (column name to value) meets the where condition; true without one. */
	public boolean matches(Map<String, ? extends Data> row) {
		RQLAstTransformer.Condition condition = astTransformer.getCondition();
		return condition == null || condition.test(name -> (Data<?>) row.get(name));
	}

	/** The columns to write: the selected ones, "*" replaced by the given columns of the resource. */
	public List<String> selectColumns(List<String> resourceColumns) {
		List<String> names = new ArrayList<>();
		for (String name : astTransformer.getSelectedColumnNames()) {
			if (name.equals("*")) {
				for (String column : resourceColumns) {
					if (!names.contains(column)) {
						names.add(column);
					}
				}
			} else if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	@Override
	public String toString() {
		return "RQL query on " + path;
	}
}
