// Stand-in for the maker's library ln.imdb: an object that vetoes the deletion of the objects it names.
package ln.imdb.veto;

public interface KillingVetoer {

	void fillKillingVetos(KillingVetoableSet vetos);

	/** The URI that names the vetoer in veto messages. */
	ln.base_data.uri.URI getIdentifier();

	/** Tells that the vetoed set may have changed. The stand-in keeps no veto registry, so nothing is recomputed. */
	default void fireVetoerModified() {
	}

	/** Tells that the vetoer was deleted. The stand-in keeps no veto registry, so nothing is dropped. */
	default void fireVetoerKilled() {
	}
}
