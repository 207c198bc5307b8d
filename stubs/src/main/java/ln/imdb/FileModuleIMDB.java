// Stand-in for the maker's library ln.imdb: a module database whose snapshot and transaction files lie in a directory, the snapshots encrypted where its database has a key.
package ln.imdb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;

import ln.base_data.num.Int32;
import ln.imdb.search.FullTextDatabase;
import ln.imdb.snapshot.api.SnapshotService;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.imdb.util.TransactionMetaData;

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

	private volatile File directory;
	private final FullTextDatabase fullTextDatabase;
	/** Set once the objects were written or read: from then on each committed change is written too. */
	private volatile boolean stored;
	private final Object snapshotLock = new Object();

	public FileModuleIMDB(ModelKey modelKey, Int32 id, ClassLoaderDelegate classLoaderDelegate, File directory) {
		super(modelKey, id, classLoaderDelegate);
		this.directory = directory;
		directory.mkdirs();
		this.fullTextDatabase = new FullTextDatabase(this);
	}

	public File getDirectory() {
		return directory;
	}

	/** The directory was renamed. */
	void moveTo(File directory) {
		synchronized (snapshotLock) {
			this.directory = directory;
		}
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

	/**
	 * Writes the objects as a new snapshot (snapshot-N.log, its classes in snapshot-N.idx) and deletes the
	 * older ones; in the transaction of the calling thread on this database, else in a read transaction.
	 */
	public void writeSnapshot() throws DatabaseException {
		Transaction current = Transaction.getNullableCurrent();
		Transaction own = null;
		try {
			if (current == null || current.getIMDB() != this) {
				own = startTransaction("writeSnapshot", false, true);
			}
			if (getRoot() == null) {
				return;
			}
			synchronized (snapshotLock) {
				List<ImdbSnapshot> older = new ArrayList<>();
				existingSnapshots().forEach(older::add);
				String base = SNAPSHOT_PREFIX + (older.isEmpty() ? 1 : number(older.get(older.size() - 1)) + 1);
				IMDBFilePair pair = new IMDBFilePair(directory, base);
				File log = new File(directory, base + ".log.part");
				File index = new File(directory, base + ".idx.part");
				try (OutputStream snapshotStream = new BufferedOutputStream(encrypted(new FileOutputStream(log)));
						OutputStream metaStream = new BufferedOutputStream(encrypted(new FileOutputStream(index)))) {
					SnapshotService.get().persistObjects(getRoot(), snapshotStream, metaStream);
					// after the classes: the revision and the time of the last change, as the committing transaction leaves them
					boolean changing = current != null && current.getIMDB() == this && !current.getChangedObjects().isEmpty();
					java.io.DataOutputStream state = new java.io.DataOutputStream(metaStream);
					state.writeInt(currentRevision().getRevisionID() + (changing ? 1 : 0));
					state.writeLong(changing ? System.currentTimeMillis() : getStateManager().getLastChangeTime());
					state.flush();
				}
				// the log file comes last: a snapshot counts once it is there
				Files.move(index.toPath(), pair.indexFile().file().toPath(), StandardCopyOption.REPLACE_EXISTING);
				Files.move(log.toPath(), pair.logFile().file().toPath(), StandardCopyOption.REPLACE_EXISTING);
				for (ImdbSnapshot snapshot : older) {
					delete(snapshot.snapshot());
					for (IMDBFilePair transaction : snapshot.transactionList()) {
						delete(transaction);
					}
				}
				if (getDatabase() instanceof FileBasedDatabase && getID().equals(BASE_MODULE_ID)) {
					((FileBasedDatabase) getDatabase()).storeConfig();
				}
			}
			stored = true;
		} catch (IOException | TimeoutException e) {
			throw new DatabaseException(e);
		} finally {
			if (own != null) {
				own.commit();
			}
		}
	}

	/**
	 * Reads the objects of the last snapshot, if there is one, as the root of this database; their
	 * classes through the given delegate, with null through that of this database.
	 */
	public boolean readSnapshot(ClassLoaderDelegate delegate) throws DatabaseException {
		Optional<ImdbSnapshot> last = existingSnapshots().lastAsOptional();
		if (!last.isPresent()) {
			return false;
		}
		long[] state = null;
		try {
			state = getDatabaseAccessExecutor().execute(new DirectWriteAccess<long[]>("readSnapshot") {
				@Override
				protected void execute() throws Exception {
					try (InputStream snapshotStream = new BufferedInputStream(decrypted(new FileInputStream(last.get().snapshot().logFile().file())));
							java.io.DataInputStream metaStream = new java.io.DataInputStream(new BufferedInputStream(decrypted(new FileInputStream(last.get().snapshot().indexFile().file()))))) {
						setRoot((IMDBRoot) SnapshotService.get().readObjects(snapshotStream, metaStream,
								delegate != null ? delegate : getClassLoaderDelegate()));
						setResult(metaStream.available() > 0 ? new long[] {metaStream.readInt(), metaStream.readLong()} : null);
					}
				}
			}.enableUnblockedAccess());
		} catch (DatabaseAccessException | TimeoutException e) {
			throw new DatabaseException(e);
		}
		if (state != null) {
			restoreRevision((int) state[0], state[1]);
		}
		stored = true;
		return true;
	}

	/**
	 * Writes the objects as a new snapshot, and the transaction log: the transactions committed so far
	 * (at most the last {@value #LOGGED_TRANSACTIONS}), this one last, in snapshot-N-txn-1.idx, serialized.
	 */
	@Override
	@SuppressWarnings("unchecked")
	void changesCommitting(Transaction transaction) {
		if (stored) {
			try {
				List<TransactionMetaData> logged = new ArrayList<>();
				Optional<IMDBFilePair> lastLog = existingSnapshots().lastAsOptional().flatMap(snapshot -> snapshot.transactionList().lastAsOptional());
				if (lastLog.isPresent() && lastLog.get().indexFile().file().isFile()) {
					try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(lastLog.get().indexFile().file()))) {
						logged.addAll((List<TransactionMetaData>) in.readObject());
					}
				}
				writeSnapshot();
				IMDBFilePair snapshot = existingSnapshots().last().snapshot();
				String base = snapshot.logFile().file().getName().replace(".log", "-txn-1");
				logged.add(new TransactionMetaData(transaction.getId(), transaction.getName(), transaction.getClass().getSimpleName(), "COMMITTED",
						transaction.getRevision().getRevisionID(), transaction.getStartTime(), System.currentTimeMillis(),
						snapshot.logFile().file().length()));
				IMDBFilePair log = new IMDBFilePair(directory, base);
				try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(log.indexFile().file()))) {
					out.writeObject(new ArrayList<>(logged.subList(Math.max(0, logged.size() - LOGGED_TRANSACTIONS), logged.size())));
				}
				log.logFile().file().createNewFile();
			} catch (DatabaseException | IOException | ClassNotFoundException e) {
				ln.base_log.Logger.fatal(e);
			}
		}
	}

	private static final int LOGGED_TRANSACTIONS = 1000;

	private static final int IV_LENGTH = 12;

	/** The key of its database kept in files; null: the snapshot files are plain. */
	private Password encryptionKey() {
		return getDatabase() instanceof FileBasedDatabase ? ((FileBasedDatabase) getDatabase()).getEncryptionKey() : null;
	}

	/** With a key, AES/GCM under the SHA-256 of the key; the file starts with its random IV. */
	private OutputStream encrypted(OutputStream out) throws IOException {
		Password key = encryptionKey();
		if (key == null) {
			return out;
		}
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, key, iv));
	}

	/** The file's content decrypted as a whole (so that available() tells what is left), with a key. */
	private InputStream decrypted(InputStream in) throws IOException {
		Password key = encryptionKey();
		if (key == null) {
			return in;
		}
		try (InputStream cipherStream = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, in.readNBytes(IV_LENGTH)))) {
			return new ByteArrayInputStream(cipherStream.readAllBytes());
		}
	}

	private static Cipher cipher(int mode, Password key, byte[] iv) throws IOException {
		try (ClearableCharArray plain = key.toPlainText()) {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(
					new String(plain.array()).getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static int number(ImdbSnapshot snapshot) {
		String name = snapshot.snapshot().logFile().file().getName();
		return Integer.parseInt(name.substring(SNAPSHOT_PREFIX.length(), name.length() - ".log".length()));
	}

	private static void delete(IMDBFilePair pair) {
		pair.logFile().file().delete();
		pair.indexFile().file().delete();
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
