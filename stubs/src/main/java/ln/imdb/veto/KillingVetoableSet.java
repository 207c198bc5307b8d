// Stand-in for the maker's library ln.imdb: the objects a vetoer keeps from being deleted.
package ln.imdb.veto;

import java.util.HashSet;

public class KillingVetoableSet extends HashSet<KillingVetoable> {

	private static final long serialVersionUID = 1L;
}
