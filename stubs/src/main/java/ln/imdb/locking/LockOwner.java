// Stand-in for the maker's library ln.imdb: who holds a lock (a user, a user's identifier, or an exclusive file lock).
package ln.imdb.locking;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.text.Text;

public final class LockOwner implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String identifier;
	private final boolean fileLockOwner;
	private final boolean shared;

	public LockOwner(String name) {
		this(name, null, false, false);
	}

	private LockOwner(String name, String identifier, boolean fileLockOwner, boolean shared) {
		this.name = name;
		this.identifier = identifier;
		this.fileLockOwner = fileLockOwner;
		this.shared = shared;
	}

	public static LockOwner createIdentifierLockOwner(String name, String identifier) {
		return new LockOwner(name, identifier, false, false);
	}

	/** An owner whose lock other shared owners may hold at the same time. */
	public static LockOwner createSharedIdentifierLockOwner(String name, String identifier) {
		return new LockOwner(name, identifier, false, true);
	}

	/** The owner of a lock on a resource, held under the lock key of a request. */
	public static LockOwner createResourceLockOwner(String name, Text lockKey) {
		return new LockOwner(name, lockKey.isNIL() ? null : lockKey.stringValue(), false, false);
	}

	public static LockOwner createExclusiveFileLockOwner(String name) {
		return new LockOwner(name, null, true, false);
	}

	public boolean isShared() {
		return shared;
	}

	public String getName() {
		return name;
	}

	public boolean isFileLockOwner() {
		return fileLockOwner;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LockOwner)) {
			return false;
		}
		LockOwner other = (LockOwner) obj;
		return Objects.equals(name, other.name) && Objects.equals(identifier, other.identifier)
				&& fileLockOwner == other.fileLockOwner && shared == other.shared;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, identifier, fileLockOwner, shared);
	}

	@Override
	public String toString() {
		return identifier == null ? name : name + "/" + identifier;
	}
}
