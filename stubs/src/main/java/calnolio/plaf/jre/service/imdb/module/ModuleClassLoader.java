// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.module: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.imdb.module;

public class ModuleClassLoader  {

	public ln.imdb.IMDBBuilder createIMDBBuilder() {
		return null;
	}
}
