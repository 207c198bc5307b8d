// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class RQLWhereConditionInterpreter  {

	private final calnolio.api.modelling.parser.rql.RQLAstTransformer astTransformer = new calnolio.api.modelling.parser.rql.RQLAstTransformer();

	/** The columns the condition names; this plain stand-in reads none. */
	public java.util.List<String> getAllUsedColumnNames() {
		return new java.util.ArrayList<>();
	}

	public calnolio.api.modelling.parser.rql.RQLAstTransformer getAstTransformer() {
		return astTransformer;
	}

	public RQLWhereConditionInterpreter(ln.base_data.uri.URIPath a, java.util.Properties b) {
	}
}
