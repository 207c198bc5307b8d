// Stand-in for the maker's library calnolio.api: PersistentResource, kept in memory.
package calnolio.api.rest;

public interface PersistentResource extends Resource {

	boolean hasStructureReadAccess();

	void checkLicenseModule();

	ln.base_data.text.URIPathSegment getPathSegment();

	calnolio.api.rest.Resource getParentResource();

	boolean hasStructureWriteAccess();
}
