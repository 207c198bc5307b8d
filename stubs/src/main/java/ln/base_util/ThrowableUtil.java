// Stand-in for the maker's library ln.base_util: helpers on throwables: the cause, message and stack trace as text.
package ln.base_util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtil {

	private ThrowableUtil() {
	}

	/** The cause one level down (the target exception of a wrapper, such as the exception thrown inside a database access), or the throwable itself if it has none. */
	public static Throwable getCause(Throwable t) {
		Throwable next = t instanceof TargetExceptionOwner ? ((TargetExceptionOwner) t).getTargetException() : t == null ? null : t.getCause();
		return next == null ? t : next;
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
