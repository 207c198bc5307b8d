// Stand-in for the maker's library ln.imdb: the root object of a base database, which knows its module databases.
package ln.imdb;

import java.util.Collection;

import ln.base_data.num.Int32;
import ln.xml.LNElement;

public interface BaseIMDBRoot extends IMDBRoot {

	Collection<ModuleIMDBInformation> getModuleInformations(boolean includeModuleInformation);

	ModuleIMDBInformation getModuleInformation(Int32 moduleId);

	ClassLoaderDelegate createClassLoaderDelegate(Int32 moduleId);

	/** The root's own content as XML, written into a backup. */
	LNElement getLNElement();
}
