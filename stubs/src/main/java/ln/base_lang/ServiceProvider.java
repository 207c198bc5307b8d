// Stand-in for the maker's library ln.base_lang: finds the providers of a service with a ServiceLoader given by the caller.
package ln.base_lang;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Supplier;

public final class ServiceProvider {

	private ServiceProvider() {
	}

	@SuppressWarnings("unchecked")
	public static <T> Iterator<T> getServiceIteratorIfPresent(Class<T> service, Supplier<? extends Iterable<?>> loader) {
		Iterable<?> serviceLoader = loader.get();
		return serviceLoader == null ? Collections.emptyIterator() : (Iterator<T>) serviceLoader.iterator();
	}

	/** The providers; refuses when there is none. */
	public static <T> Iterator<T> getServiceIterator(Class<T> service, Supplier<? extends Iterable<?>> loader) {
		Iterator<T> it = getServiceIteratorIfPresent(service, loader);
		if (!it.hasNext()) {
			throw new IllegalStateException("no provider of service " + service.getName());
		}
		return it;
	}

	/** The one provider of a service; refuses when there is none or (for a singleton service) more than one. */
	public static <T> T getService(Class<T> service, Supplier<? extends Iterable<?>> loader) {
		Iterator<T> it = getServiceIterator(service, loader);
		T first = it.next();
		if (SingletonExpectedService.class.isAssignableFrom(service) && it.hasNext()) {
			throw new IllegalStateException("more than one provider of service " + service.getName());
		}
		return first;
	}
}
