// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class RQLStreamingResultHandler  {

	public static final Object INSTANCE = null;
}
