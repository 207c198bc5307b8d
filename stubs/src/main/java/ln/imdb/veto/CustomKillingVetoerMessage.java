// Stand-in for the maker's library ln.imdb: a vetoer that explains its veto in its own words.
package ln.imdb.veto;

public interface CustomKillingVetoerMessage {

	String getCustomKillingVetoerString(KillingVetoable killingVetoable);
}
