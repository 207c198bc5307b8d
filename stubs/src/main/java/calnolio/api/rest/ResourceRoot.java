// Stand-in for the maker's library calnolio.api: the root resource of a REST resource tree.
package calnolio.api.rest;

public interface ResourceRoot extends Resource {

	@Override
	default Resource getParentResource() {
		return null;
	}
}
