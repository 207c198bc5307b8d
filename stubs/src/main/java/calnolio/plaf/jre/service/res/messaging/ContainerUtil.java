// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.messaging;

public class ContainerUtil  {

	public static String getResourceContainerClassName(calnolio.api.rest.contract.ContainerResourceDefinition a) {
		return null;
	}
}
