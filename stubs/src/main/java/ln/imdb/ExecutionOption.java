// Stand-in for the maker's library ln.imdb: what to do with running accesses when a database is released or optimized.
package ln.imdb;

public enum ExecutionOption {
	CANCEL, ABORT
}
