// Stand-in for the maker's library ln.imdb: keeps which owners hold a lock on which object, in a map.
package ln.imdb.locking;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ln.imdb.util.LockingException;

/**
 * A lock is held by one owner, or by several shared owners at once.
 */
public class LockManager {

	/** Walks the objects locked together with one object. */
	public interface LockableIterator<T extends Lockable> extends Iterator<T> {
	}

	private final boolean ownerMayRelock;
	private final Map<Lockable, Set<LockOwner>> locks = new HashMap<>();

	/** ownerMayRelock: whether the owner of a lock may lock the object again without failing. */
	public LockManager(boolean ownerMayRelock) {
		this.ownerMayRelock = ownerMayRelock;
	}

	public synchronized void lock(Lockable lockable, LockOwner lockOwner) throws LockingException {
		Set<LockOwner> holders = locks.computeIfAbsent(lockable, l -> new LinkedHashSet<>());
		for (LockOwner holder : holders) {
			boolean same = holder.equals(lockOwner);
			if ((same && !ownerMayRelock) || (!same && !(holder.isShared() && lockOwner.isShared()))) {
				throw lockable.createLockingException(holder);
			}
		}
		holders.add(lockOwner);
	}

	public synchronized void unlock(Lockable lockable, LockOwner lockOwner) {
		Set<LockOwner> holders = locks.get(lockable);
		if (holders != null && holders.remove(lockOwner) && holders.isEmpty()) {
			locks.remove(lockable);
		}
	}

	public synchronized void unlockAll(LockOwner lockOwner) {
		locks.values().forEach(holders -> holders.remove(lockOwner));
		locks.values().removeIf(Set::isEmpty);
	}

	public synchronized int getLockedObjectCount(LockOwner lockOwner) {
		int count = 0;
		for (Set<LockOwner> holders : locks.values()) {
			if (holders.contains(lockOwner)) {
				count++;
			}
		}
		return count;
	}

	public synchronized LockOwner getLockOwner(Object lockable) {
		Set<LockOwner> holders = locks.get(lockable);
		return holders == null || holders.isEmpty() ? null : holders.iterator().next();
	}

	public synchronized Set<LockOwner> getLockOwners(Lockable lockable) {
		Set<LockOwner> holders = locks.get(lockable);
		return holders == null ? Collections.emptySet() : new LinkedHashSet<>(holders);
	}

	public synchronized boolean holdsLock(Lockable lockable, LockOwner lockOwner) {
		Set<LockOwner> holders = locks.get(lockable);
		return holders != null && holders.contains(lockOwner);
	}

	/**
	 * Fails when the object is locked by another owner than the given one; with ignoreShared, shared locks of
	 * others are allowed.
	 */
	public synchronized void checkLockedByOtherOwner(Object object, LockOwner lockOwner, boolean ignoreShared) throws LockingException {
		Set<LockOwner> holders = locks.get(object);
		if (holders == null) {
			return;
		}
		for (LockOwner holder : holders) {
			if (!holder.equals(lockOwner) && !(ignoreShared && holder.isShared())) {
				throw object instanceof Lockable ? ((Lockable) object).createLockingException(holder)
						: new LockingException(ln.base_data.i18n.UITextBlock.textDE("Das Objekt '%1' ist bereits gesperrt durch den Benutzer '%2' und kann nicht bearbeitet werden!")
							.param("%1", ln.base_data.text.Text.safeValueOf(String.valueOf(object))).param("%2", ln.base_data.text.Name.valueOf(holder.getName())).build());
			}
		}
	}

	public synchronized boolean isLockHeld(Lockable lockable) {
		return locks.containsKey(lockable);
	}
}
