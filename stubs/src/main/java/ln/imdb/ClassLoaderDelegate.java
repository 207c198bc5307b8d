// Stand-in for the maker's library ln.imdb: loads the classes of a database's objects.
package ln.imdb;

public interface ClassLoaderDelegate {

	ClassLoaderDelegate DEFAULT = name -> Class.forName(name, true, ClassLoaderDelegate.class.getClassLoader());

	Class<?> loadClass(String name) throws ClassNotFoundException;
}
