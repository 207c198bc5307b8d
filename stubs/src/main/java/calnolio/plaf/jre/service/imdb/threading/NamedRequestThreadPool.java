// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.threading: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.imdb.threading;

public class NamedRequestThreadPool  {

	public NamedRequestThreadPool(int a, int b, String c) {
	}
}
