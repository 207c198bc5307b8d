// Stand-in for the maker's library ln.imdb: a module database whose snapshot and transaction files lie in a directory.
package ln.imdb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import ln.base_data.num.Int32;
import ln.imdb.search.FullTextDatabase;
import ln.imdb.string.ModelKey;

public class FileModuleIMDB extends ModuleIMDB {

	/** Files are named snapshot-N.log/.idx and snapshot-N-txn-M.log/.idx. */
	private static final String SNAPSHOT_PREFIX = "snapshot-";

	/** A list that also gives its last element. */
	public static class FileList<T> implements Iterable<T> {

		private final List<T> elements;

		FileList(List<T> elements) {
			this.elements = elements;
		}

		public T last() {
			return elements.get(elements.size() - 1);
		}

		public Optional<T> lastAsOptional() {
			return elements.isEmpty() ? Optional.empty() : Optional.of(last());
		}

		@Override
		public Iterator<T> iterator() {
			return elements.iterator();
		}
	}

	/** One file of a pair. */
	public static class IMDBFile {

		private final File file;

		IMDBFile(File file) {
			this.file = file;
		}

		public File file() {
			return file;
		}
	}

	/** The log file and the index file of a snapshot or transaction. */
	public static class IMDBFilePair {

		private final IMDBFile logFile;
		private final IMDBFile indexFile;

		IMDBFilePair(File directory, String baseName) {
			this.logFile = new IMDBFile(new File(directory, baseName + ".log"));
			this.indexFile = new IMDBFile(new File(directory, baseName + ".idx"));
		}

		public IMDBFile logFile() {
			return logFile;
		}

		public IMDBFile indexFile() {
			return indexFile;
		}
	}

	/** A snapshot and the transactions written after it. */
	public static class ImdbSnapshot {

		private final IMDBFilePair snapshot;
		private final FileList<IMDBFilePair> transactionList;

		ImdbSnapshot(IMDBFilePair snapshot, FileList<IMDBFilePair> transactionList) {
			this.snapshot = snapshot;
			this.transactionList = transactionList;
		}

		public IMDBFilePair snapshot() {
			return snapshot;
		}

		public FileList<IMDBFilePair> transactionList() {
			return transactionList;
		}
	}

	private final File directory;
	private final FullTextDatabase fullTextDatabase;

	public FileModuleIMDB(ModelKey modelKey, Int32 id, ClassLoaderDelegate classLoaderDelegate, File directory) {
		super(modelKey, id, classLoaderDelegate);
		this.directory = directory;
		directory.mkdirs();
		this.fullTextDatabase = new FullTextDatabase(this);
	}

	public File getDirectory() {
		return directory;
	}

	public FullTextDatabase getFullTextDatabase() {
		return fullTextDatabase;
	}

	public FileList<ImdbSnapshot> existingSnapshots() throws DatabaseException {
		List<ImdbSnapshot> snapshots = new ArrayList<>();
		for (int n : numbers(SNAPSHOT_PREFIX, ".log")) {
			String base = SNAPSHOT_PREFIX + n;
			List<IMDBFilePair> transactions = new ArrayList<>();
			for (int m : numbers(base + "-txn-", ".log")) {
				transactions.add(new IMDBFilePair(directory, base + "-txn-" + m));
			}
			snapshots.add(new ImdbSnapshot(new IMDBFilePair(directory, base), new FileList<>(transactions)));
		}
		return new FileList<>(snapshots);
	}

	private int[] numbers(String prefix, String suffix) throws DatabaseException {
		String[] names = directory.list();
		if (names == null) {
			throw new DatabaseException("no directory " + directory);
		}
		List<Integer> result = new ArrayList<>();
		for (String name : names) {
			if (name.startsWith(prefix) && name.endsWith(suffix)) {
				String middle = name.substring(prefix.length(), name.length() - suffix.length());
				if (middle.matches("\\d+")) {
					result.add(Integer.parseInt(middle));
				}
			}
		}
		int[] sorted = result.stream().mapToInt(Integer::intValue).toArray();
		Arrays.sort(sorted);
		return sorted;
	}
}
