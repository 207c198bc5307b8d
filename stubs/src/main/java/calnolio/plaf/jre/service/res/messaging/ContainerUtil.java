// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: names the message class of a resource container (its class name with a leading underscore).
package calnolio.plaf.jre.service.res.messaging;

public class ContainerUtil  {

	/** E.g. "_LockRQLCapable" for the container of LockRQLCapable; its messages are the nested classes of that class. */
	public static String getResourceContainerClassName(calnolio.api.rest.contract.ContainerResourceDefinition resourceDefinition) {
		return "_" + resourceDefinition.getClassName();
	}
}
