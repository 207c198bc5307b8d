// Stand-in for the maker's library ln.base_lang: services of this virtual machine, by ServiceLoader.
package ln.base_lang;

import java.util.function.Supplier;

public final class VM {

	private VM() {
	}

	/** The provider of the service; an Error when there is none. */
	public static <T> T getServiceThrowError(Class<T> service, Supplier<? extends Iterable<?>> loader) {
		try {
			return ServiceProvider.getService(service, loader);
		} catch (IllegalStateException e) {
			throw new Error(e.getMessage(), e);
		}
	}
}
