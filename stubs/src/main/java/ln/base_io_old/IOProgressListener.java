// Stand-in for the maker's library ln.base_io_old: told of the progress of copying a stream.
package ln.base_io_old;

public interface IOProgressListener {

	/** How many bytes are copied between two calls of progressMade. */
	int getStepSize();

	void progressMade(long amountMade, long totalMade);
}
