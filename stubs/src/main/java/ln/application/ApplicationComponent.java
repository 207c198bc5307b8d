// Stand-in for the maker's library ln.application: a part of the application that is started and stopped with it.
package ln.application;

public interface ApplicationComponent {

	void start();

	void prepareStop();

	void stop();

	String getStatus();
}
