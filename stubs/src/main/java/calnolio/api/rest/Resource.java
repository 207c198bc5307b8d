// Stand-in for the maker's library calnolio.api: a node of the REST resource tree: its path segment and parent; the path is built from them.
package calnolio.api.rest;

import java.util.ArrayDeque;
import java.util.Deque;

import ln.base_data.text.Name;
import ln.base_data.text.URIPathSegment;
import ln.base_data.uri.URIPath;

public interface Resource {

	URIPathSegment getPathSegment();

	/** The resource above, or null for a root. */
	Resource getParentResource();

	default URIPath getPath() {
		Deque<URIPathSegment> segments = new ArrayDeque<>();
		for (Resource resource = this; resource != null; resource = resource.getParentResource()) {
			if (resource.getPathSegment() != null && !resource.getPathSegment().toString().isEmpty()) {
				segments.push(resource.getPathSegment());
			}
		}
		return URIPath.valueOf(segments.toArray(new URIPathSegment[0]));
	}

	default Name getName() {
		return Name.valueOf(String.valueOf(getPathSegment()));
	}

	/** Whether the current user may see this resource in the structure. */
	default boolean hasStructureReadAccess() {
		return true;
	}

	/** The look of the resource; none unless a resource has its own. */
	default ln.base_data.other.Skin getSkin() {
		return ln.base_data.other.Skin.NIL;
	}
}
