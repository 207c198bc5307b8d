// Stand-in for the maker's library ln.imdb: how long writing a revision took and how many were written.
package ln.imdb;

public class WriteRevisionStatistic {

	private final int time;
	private final int count;

	public WriteRevisionStatistic(int time, int count) {
		this.time = time;
		this.count = count;
	}

	public int getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}
}
