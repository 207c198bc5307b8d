// Stand-in for the maker's library ln.source: a running work that can be interrupted.
package ln.source.api;

public interface Interruptable {

	void interrupt();
}
