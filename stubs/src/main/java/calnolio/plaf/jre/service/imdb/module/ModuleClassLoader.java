// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.module: loads the classes of a module database (through the given parent loader) and makes its IMDB builder.
package calnolio.plaf.jre.service.imdb.module;

import ln.imdb.ClassLoaderDelegate;
import ln.imdb.IMDBBuilder;
import ln.imdb.ModuleIMDBInformation;

public class ModuleClassLoader implements ClassLoaderDelegate {

	private final ModuleIMDBInformation information;
	private final ClassLoader parent;

	public ModuleClassLoader(ModuleIMDBInformation information, ClassLoader parent) {
		this.information = information;
		this.parent = parent;
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, parent);
	}

	/** A new instance of the builder class named in the schema information of the module. */
	public IMDBBuilder createIMDBBuilder() {
		String name = information.getSchemaMetaInformation().getImdbBuilderClassName().stringValue();
		try {
			return (IMDBBuilder) loadClass(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create the IMDB builder " + name, e);
		}
	}
}
