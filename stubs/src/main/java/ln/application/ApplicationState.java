// Stand-in for the maker's library ln.application: the life-cycle states of the application.
package ln.application;

public enum ApplicationState {
	EMPTY, CONFIGURING, STARTING, RUNNING, IDLE, PREPARE_STOP, STOPPING, STOPPED, DISPOSING
}
