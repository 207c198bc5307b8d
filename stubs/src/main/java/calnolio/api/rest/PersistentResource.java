// Stand-in for the maker's library calnolio.api: the interface PersistentResource: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest;

public interface PersistentResource extends Resource {

	/** Whether the current user may see the structure below this resource; resources that restrict it override this. */
	@Override
	default boolean hasStructureReadAccess() {
		return true;
	}

	/**
	 * Fails when the licence lacks the module this resource needs. A resource that needs a module of its own
	 * overrides this; the others need none beyond what their node types are checked for.
	 */
	default void checkLicenseModule() {
	}

	ln.base_data.text.URIPathSegment getPathSegment();

	calnolio.api.rest.Resource getParentResource();

	/**
	 * The part of deleting a resource that all resources share: the current user must be allowed to change the
	 * structure. Resources that can be deleted do the rest after calling this.
	 */
	default void delete() {
		if (!hasStructureWriteAccess()) {
			throw new IllegalStateException("No permission to delete " + getPath());
		}
	}

	/** Whether the current user may change the structure below this resource; by default as far as he may see it. */
	default boolean hasStructureWriteAccess() {
		return hasStructureReadAccess();
	}
}
