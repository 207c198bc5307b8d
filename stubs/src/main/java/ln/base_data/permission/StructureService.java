// Stand-in for the maker's library ln.base_data: tells the structure of secured objects (which object lies below which), for object permissions; the provider is found by ServiceLoader.
package ln.base_data.permission;

import java.util.Iterator;
import java.util.ServiceLoader;

public interface StructureService {

	boolean isChild(long parentObjectID, long childObjectID, String securedObjectType);

	/** The provider of this service, or null if there is none. */
	static StructureService get() {
		Iterator<StructureService> it = ServiceLoader.load(StructureService.class).iterator();
		return it.hasNext() ? it.next() : null;
	}
}
