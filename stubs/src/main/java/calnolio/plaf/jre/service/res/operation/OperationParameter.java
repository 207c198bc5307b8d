// Stand-in for the maker's library calnolio.plaf.jre.service.res.operation: the messages of a resource operation (request and/or response), matched against the parameters of the operation method.
package calnolio.plaf.jre.service.res.operation;

import java.util.ArrayList;
import java.util.List;

import calnolio.plaf.jre.service.res.messaging.Message;

public class OperationParameter {

	private final List<Message> messages = new ArrayList<>();

	/** Either message may be null (an operation without request data or without response). */
	public OperationParameter(Message request, Message response) {
		if (request != null) {
			messages.add(request);
		}
		if (response != null) {
			messages.add(response);
		}
	}

	/** Whether a method with these parameter types takes exactly the messages, in order. */
	public boolean isValidMethodSignature(Class<?>[] parameterTypes) {
		if (parameterTypes.length != messages.size()) {
			return false;
		}
		for (int i = 0; i < parameterTypes.length; i++) {
			if (!parameterTypes[i].isInstance(messages.get(i))) {
				return false;
			}
		}
		return true;
	}

	public Object[] toMethodArguments() {
		return messages.toArray();
	}

	@Override
	public String toString() {
		List<String> types = new ArrayList<>();
		for (Message message : messages) {
			types.add(message.getClass().getName());
		}
		return types.toString();
	}
}
