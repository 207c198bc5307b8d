// Stand-in for the maker's library calnolio.api: parses an RQL query "[select c, p.d] [from a.b] [where <condition>] [including c [levels n]]" into its parts and a condition tree.
package calnolio.api.modelling.parser.rql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import ln.base_data.Data;

import calnolio.api.rest.exceptions.ResourceException;

/**
 * Keywords are case-insensitive. A condition is made of comparisons "column op value" (op one of
 * = != <> < <= > >= like), "column is [not] null", "column [not] in (v1, v2)", joined by and, or,
 * not and parentheses. Values are 'quoted' or "quoted" texts, numbers, true, false or null.
 */
public class RQLAstTransformer {

	private static final Set<String> KEYWORDS = Set.of("select", "from", "where", "including", "levels");

	private final List<String> selectedColumnNames = new ArrayList<>();
	private final List<String> dottedResourceNames = new ArrayList<>();
	private final List<String> includingColumnNames = new ArrayList<>();
	private final Set<String> conditionColumnNames = new LinkedHashSet<>();
	private Integer includingLevels;
	private Condition condition;

	private final List<String> tokens;
	private int pos;

	/** Parses the query; an empty query selects all columns of the resource and every row. */
	public RQLAstTransformer(String query) throws ResourceException {
		tokens = tokenize(query == null ? "" : query);
		while (pos < tokens.size()) {
			String keyword = next().toLowerCase();
			switch (keyword) {
				case "select":
					selectedColumnNames.addAll(readNameList(true));
					break;
				case "from":
					for (String name : readName(false).split("\\.")) {
						dottedResourceNames.add(name);
					}
					break;
				case "where":
					condition = readOr();
					break;
				case "including":
					includingColumnNames.addAll(readNameList(false));
					if (pos < tokens.size() && peek().equalsIgnoreCase("levels")) {
						pos++;
						includingLevels = readInt();
					}
					break;
				case "levels":
					includingLevels = readInt();
					break;
				default:
					throw error("Expected select, from, where, including or levels but found '" + keyword + "'");
			}
		}
		if (selectedColumnNames.isEmpty()) {
			selectedColumnNames.add("*");
		}
	}

	public boolean hasIncludingLevels() {
		return !includingColumnNames.isEmpty();
	}

	public Collection<String> getIncludingColumnNames() {
		return includingColumnNames;
	}

	/** The levels of the including part, 1 if it names none; empty without an including part. */
	public Optional<Integer> getIncludingLevels() {
		return hasIncludingLevels() ? Optional.of(includingLevels == null ? 1 : includingLevels) : Optional.empty();
	}

	/** The reference columns of the from part, followed one after the other from the requested resource. */
	public List<String> getDottedResourceNames() {
		return dottedResourceNames;
	}

	/** The selected columns in their order; "*" stands for all columns of the resource. */
	public List<String> getSelectedColumnNames() {
		return selectedColumnNames;
	}

	/** The columns the where condition reads. */
	public Set<String> getConditionColumnNames() {
		return conditionColumnNames;
	}

	/** The where condition; null if the query has none. */
	public Condition getCondition() {
		return condition;
	}

	/** A where condition, tested on a row given as column name to value (null if the row has no such column). */
	public interface Condition {
		boolean test(Function<String, Data<?>> row);
	}

	// ---- parser

	private Condition readOr() {
		Condition left = readAnd();
		while (pos < tokens.size() && peek().equalsIgnoreCase("or")) {
			pos++;
			Condition a = left;
			Condition b = readAnd();
			left = row -> a.test(row) || b.test(row);
		}
		return left;
	}

	private Condition readAnd() {
		Condition left = readNot();
		while (pos < tokens.size() && peek().equalsIgnoreCase("and")) {
			pos++;
			Condition a = left;
			Condition b = readNot();
			left = row -> a.test(row) && b.test(row);
		}
		return left;
	}

	private Condition readNot() {
		if (peek().equalsIgnoreCase("not")) {
			pos++;
			Condition inner = readNot();
			return row -> !inner.test(row);
		}
		if (peek().equals("(")) {
			pos++;
			Condition inner = readOr();
			expect(")");
			return inner;
		}
		String column = readName(false);
		conditionColumnNames.add(column);
		String op = next().toLowerCase();
		switch (op) {
			case "is": {
				boolean negated = peek().equalsIgnoreCase("not");
				if (negated) {
					pos++;
				}
				expect("null");
				return row -> isNull(row.apply(column)) != negated;
			}
			case "in":
				return readIn(column, false);
			case "not":
				expect("in");
				return readIn(column, true);
			case "=": case "!=": case "<>": case "<": case "<=": case ">": case ">=": {
				Object value = readValue();
				return row -> compare(row.apply(column), op, value);
			}
			case "like": {
				Object value = readValue();
				Pattern pattern = likePattern(String.valueOf(value));
				return row -> !isNull(row.apply(column)) && pattern.matcher(text(row.apply(column))).matches();
			}
			default:
				throw error("Unknown operator '" + op + "' after column '" + column + "'");
		}
	}

	private Condition readIn(String column, boolean negated) {
		expect("(");
		List<Object> values = new ArrayList<>();
		do {
			values.add(readValue());
		} while (accept(","));
		expect(")");
		return row -> {
			Data<?> data = row.apply(column);
			for (Object value : values) {
				if (compare(data, "=", value)) {
					return !negated;
				}
			}
			return negated;
		};
	}

	private Object readValue() {
		String token = next();
		if (token.length() >= 2 && (token.charAt(0) == '\'' || token.charAt(0) == '"')) {
			return token.substring(1, token.length() - 1).replace(token.substring(0, 1) + token.charAt(0), token.substring(0, 1));
		}
		if (token.equalsIgnoreCase("null")) {
			return null;
		}
		if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
			return token.toLowerCase();
		}
		try {
			return new BigDecimal(token);
		} catch (NumberFormatException e) {
			throw error("Expected a value but found '" + token + "'");
		}
	}

	private List<String> readNameList(boolean star) {
		List<String> names = new ArrayList<>();
		do {
			names.add(readName(star));
		} while (accept(","));
		return names;
	}

	private String readName(boolean star) {
		String token = next();
		if (star && token.equals("*")) {
			return token;
		}
		if (!token.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*") || KEYWORDS.contains(token.toLowerCase())) {
			throw error("Expected a column name but found '" + token + "'");
		}
		return token;
	}

	private int readInt() {
		String token = next();
		try {
			return Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw error("Expected a number of levels but found '" + token + "'");
		}
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw error("Unexpected end of the query");
		}
		return tokens.get(pos++);
	}

	private boolean accept(String token) {
		if (peek().equals(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!next().equalsIgnoreCase(token)) {
			throw error("Expected '" + token + "' at token " + pos);
		}
	}

	private static ResourceException error(String message) {
		return new ResourceException("RQL: " + message);
	}

	private static List<String> tokenize(String query) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < query.length()) {
			char c = query.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				int end = i + 1;
				while (true) {
					if (end >= query.length()) {
						throw error("Unclosed text in the query");
					}
					if (query.charAt(end) == c) {
						if (end + 1 < query.length() && query.charAt(end + 1) == c) {
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				tokens.add(query.substring(i, end + 1));
				i = end + 1;
			} else if ("<>!=".indexOf(c) >= 0) {
				String two = i + 1 < query.length() ? query.substring(i, i + 2) : "";
				boolean pair = two.equals("<=") || two.equals(">=") || two.equals("!=") || two.equals("<>");
				tokens.add(pair ? two : String.valueOf(c));
				i += pair ? 2 : 1;
			} else if ("(),*".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else {
				int end = i;
				while (end < query.length() && !Character.isWhitespace(query.charAt(end)) && "(),*<>!='\"".indexOf(query.charAt(end)) < 0) {
					end++;
				}
				tokens.add(query.substring(i, end));
				i = end;
			}
		}
		return tokens;
	}

	// ---- evaluation

	private static boolean isNull(Data<?> data) {
		return data == null || data.isNIL();
	}

	private static String text(Data<?> data) {
		String encoded = data.encode();
		return encoded == null ? String.valueOf(data) : encoded;
	}

	private static boolean compare(Data<?> data, String op, Object value) {
		if (value == null || isNull(data)) {
			boolean bothNull = value == null && isNull(data);
			return op.equals("=") ? bothNull : (op.equals("!=") || op.equals("<>")) && !bothNull;
		}
		String text = text(data);
		int result;
		if (value instanceof BigDecimal) {
			try {
				result = new BigDecimal(text.trim()).compareTo((BigDecimal) value);
			} catch (NumberFormatException e) {
				result = text.compareTo(value.toString());
			}
		} else if (value.equals("true") || value.equals("false")) {
			result = text.equalsIgnoreCase((String) value) ? 0 : text.compareToIgnoreCase((String) value);
		} else {
			result = text.compareTo((String) value);
		}
		switch (op) {
			case "=": return result == 0;
			case "!=": case "<>": return result != 0;
			case "<": return result < 0;
			case "<=": return result <= 0;
			case ">": return result > 0;
			default: return result >= 0;
		}
	}

	private static Pattern likePattern(String like) {
		StringBuilder regex = new StringBuilder();
		for (char c : like.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
