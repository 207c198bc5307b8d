// Stand-in for the maker's library ln.base_util: an exception that wraps the exception that really happened.
package ln.base_util;

public interface TargetExceptionOwner {

	Throwable getTargetException();
}
