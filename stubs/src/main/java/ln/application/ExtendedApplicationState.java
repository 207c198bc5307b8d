// Stand-in for the maker's library ln.application: an extra state the application can be in beside its life-cycle state (as "updating"); may count as an error.
package ln.application;

public interface ExtendedApplicationState {

	boolean isErrorState();
}
