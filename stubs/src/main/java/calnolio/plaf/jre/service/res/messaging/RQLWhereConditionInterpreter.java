// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class RQLWhereConditionInterpreter  {

	public Object getAllUsedColumnNames() {
		return null;
	}

	public Object getAstTransformer() {
		return null;
	}

	public RQLWhereConditionInterpreter(ln.base_data.uri.URIPath a, java.util.Properties b) {
	}
}
