// Stand-in for the maker's library ln.imdb: lets a transient cache hold entries up to a total size in bytes.
package ln.imdb.caching.pushoutpolicies;

public class LimitTotalSizePushOutPolicy {

	private final long maxTotalSize;

	public LimitTotalSizePushOutPolicy(long maxTotalSize) {
		this.maxTotalSize = maxTotalSize;
	}

	public boolean mustPushOut(long totalSize) {
		return totalSize > maxTotalSize;
	}
}
