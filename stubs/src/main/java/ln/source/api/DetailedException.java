// Stand-in for the maker's library ln.source: an exception that carries details beside its message.
package ln.source.api;

public interface DetailedException {

	String getDetails();
}
