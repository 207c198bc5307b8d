// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.module: the checked exception of loading or building a database module (message and cause).
package calnolio.plaf.jre.service.imdb.module;

public class ModuleException extends Exception {

	public ModuleException() {
	}

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(String message, Throwable cause) {
		super(message, cause);
	}

	public ModuleException(Throwable cause) {
		super(cause);
	}
}
