// Stand-in for the maker's library ln.application: a component builder made of an id, the eager-start flag and a factory.
package ln.application.spi;

import java.util.function.Supplier;

import ln.application.ApplicationComponentID;

public class DefaultApplicationComponentBuilder<T> implements ApplicationComponentBuilder<T> {

	private final ApplicationComponentID<T> id;
	private final boolean startEager;
	private final Supplier<? extends T> factory;

	public DefaultApplicationComponentBuilder(ApplicationComponentID<T> id, boolean startEager, Supplier<? extends T> factory) {
		this.id = id;
		this.startEager = startEager;
		this.factory = factory;
	}

	@Override
	public ApplicationComponentID<T> getApplicationComponentID() {
		return id;
	}

	@Override
	public T createApplicationComponentInstance() {
		return factory.get();
	}

	@Override
	public boolean isStartEager() {
		return startEager;
	}
}
