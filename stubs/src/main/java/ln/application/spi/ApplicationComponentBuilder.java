// Stand-in for the maker's library ln.application: makes a component of the application and tells whether it starts with the application.
package ln.application.spi;

import ln.application.ApplicationComponentID;

public interface ApplicationComponentBuilder<T> {

	ApplicationComponentID<T> getApplicationComponentID();

	T createApplicationComponentInstance();

	boolean isStartEager();
}
