// Stand-in for the maker's library ln.application: told when the application's life-cycle state changes.
package ln.application;

public interface ApplicationStateListener {

	void applicationStateChanged(ApplicationState state);
}
