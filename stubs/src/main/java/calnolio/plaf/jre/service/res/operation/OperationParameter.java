// Stand-in for the maker's library calnolio.plaf.jre.service.res.operation: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.operation;

public class OperationParameter  {

	public OperationParameter(calnolio.plaf.jre.service.res.messaging.Message a, calnolio.plaf.jre.service.res.messaging.Message b) {
	}

	public boolean isValidMethodSignature(Object a) {
		return false;
	}

	public Object toMethodArguments() {
		return null;
	}
}
