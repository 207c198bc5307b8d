// Stand-in for the maker's library ln.imdb: a start time for measuring durations.
package ln.imdb.util;

public class TimeStamp {

	private final long start = System.currentTimeMillis();

	public long getElapsedTime() {
		return System.currentTimeMillis() - start;
	}

	@Override
	public String toString() {
		return getElapsedTime() + " ms";
	}
}
