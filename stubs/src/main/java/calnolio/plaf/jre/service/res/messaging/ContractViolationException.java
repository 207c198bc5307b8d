// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a request does not keep to the message contract (e.g. a mandatory column is missing).
package calnolio.plaf.jre.service.res.messaging;

import calnolio.api.rest.exceptions.ResourceException;

public class ContractViolationException extends ResourceException {

	private static final long serialVersionUID = 1L;

	public ContractViolationException(String message) {
		super(message);
	}

	public static ContractViolationException mandatoryDataMissing(Field field) {
		return mandatoryDataMissing(field.getName());
	}

	public static ContractViolationException mandatoryDataMissing(String name) {
		return new ContractViolationException("Mandatory data missing: " + name);
	}
}
