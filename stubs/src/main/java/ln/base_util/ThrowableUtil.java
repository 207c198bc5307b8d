// Stand-in for the maker's library ln.base_util: helpers on throwables: the root cause, message and stack trace as text.
package ln.base_util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtil {

	private ThrowableUtil() {
	}

	/** The innermost cause (following target exceptions and causes). */
	public static Throwable getCause(Throwable t) {
		Throwable current = t;
		while (current != null) {
			Throwable next = current instanceof TargetExceptionOwner ? ((TargetExceptionOwner) current).getTargetException() : current.getCause();
			if (next == null || next == current) {
				break;
			}
			current = next;
		}
		return current;
	}

	public static String getMessageAndStackTrace(Throwable t) {
		StringWriter w = new StringWriter();
		w.append(String.valueOf(t == null ? null : t.getMessage())).append('\n');
		if (t != null) {
			t.printStackTrace(new PrintWriter(w));
		}
		return w.toString();
	}
}
