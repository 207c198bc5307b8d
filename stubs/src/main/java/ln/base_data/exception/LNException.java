// Stand-in for the maker's library ln.base_data: what the maker's exceptions share: a message given as Data, shown in the user's language.
package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.TargetExceptionOwner;

public interface LNException {

	Data<?> getMessageData();

	/** The message of any throwable as Data: its own message data if it has one, else its text. */
	static Data<?> getMessageDataFrom(Throwable t) {
		if (t == null) {
			return UIText.NIL;
		}
		if (t instanceof LNException) {
			return ((LNException) t).getMessageData();
		}
		String message = t.getLocalizedMessage();
		return UIText.GLOBAL(message == null ? t.getClass().getName() : message);
	}

	/** The message of the innermost target exception (following TargetExceptionOwner and causes). */
	static Data<?> getTargetMessageData(Throwable t) {
		Throwable target = t;
		while (target != null) {
			Throwable next = target instanceof TargetExceptionOwner ? ((TargetExceptionOwner) target).getTargetException() : null;
			if (next == null || next == target) {
				break;
			}
			target = next;
		}
		return getMessageDataFrom(target);
	}
}
