package com.calnolio.sarah.servlet.web.res.lock;

import com.calnolio.sarah.servlet.web.res.lock._message._LockRQLCapable;

import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.time.period.Time;
import ln.base_data.uri.URIPath;
import ln.imdb.locking.LockManager;
import ln.imdb.locking.LockOwner;
import ln.imdb.locking.Lockable;
import ln.imdb.txn.Transaction;
import ln.imdb.util.LockingException;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.annotations.Update;
import calnolio.api.rest.exceptions.ResourceException;

import org.jetbrains.annotations.Nullable;

/**
 * The lock of a resource, addressed by the resource's path followed by the two lock segments.
 * Reading tells who holds the lock; an update with a lock key locks the resource for the current
 * user and that key, an update without one releases the lock held under the request's lock key.
 * Only resources that can be locked, such as the identifiables of a module, have a lock.
 */
public final class LockRQLCapable implements Resource {

	public static final URIPathSegment LOCK_URI_FIRST_PATH_SEGMENT = URIPathSegment.valueOf("_system");
	public static final URIPathSegment LOCK_URI_SECOND_PATH_SEGMENT = URIPathSegment.valueOf("lock");
	public static final URIPath LOCK_URI_FULL_PATH_SEGMENT =
			URIPath.valueOf(new URIPathSegment[]{LOCK_URI_FIRST_PATH_SEGMENT, LOCK_URI_SECOND_PATH_SEGMENT});
	/**
	 * Owner under which the request's lock key is kept in the transaction context.
	 */
	public static final Class<LockRQLCapable> LOCK_KEY_CONTEXT_OWNER = LockRQLCapable.class;

	private static final Name LOCK_NAME = Name.valueOf("Lock");

	private final Resource resource;
	@Nullable
	private final String headerLockKey;

	public LockRQLCapable(Resource resource, @Nullable String headerLockKey) {
		this.resource = resource;
		this.headerLockKey = headerLockKey;
	}

	public URIPathSegment getPathSegment() {
		return LOCK_URI_SECOND_PATH_SEGMENT;
	}

	public URIPath getPath() {
		return resource.getPath().createPathByAddingSegments(new URIPathSegment[]{LOCK_URI_FIRST_PATH_SEGMENT, LOCK_URI_SECOND_PATH_SEGMENT});
	}

	public Resource getParentResource() {
		return resource;
	}

	public Name getName() {
		return LOCK_NAME;
	}

	@Read
	public void read(_LockRQLCapable.Read read) throws ResourceException {
		LockManager lockManager = getLockManager();
		LockOwner owner = lockManager.getLockOwner(resource);
		if (owner != null) {
			read.setUser(Identifier.valueOf(owner.getName()));
			read.setLockCount(lockManager.getLockedObjectCount(owner));
		} else {
			read.setUser(Identifier.NIL);
			read.setLockCount(0);
		}
		// Locks of a resource are held until released, so there is no timeout to report.
		read.setLockTimeout(Time.NIL);
		read.fillRowData();
	}

	@Update
	public void update(_LockRQLCapable.Update update) throws ResourceException, LockingException {
		String userName = com.calnolio.permission.SecurityManager.current().getUserName();
		Text lockKey = update.isReaderContentEmpty() ? Text.NIL : update.getLockKey(Text.NIL);
		if (lockKey.isNIL()) {
			Text requestLockKey = headerLockKey != null ? Text.valueOf(headerLockKey) : Text.NIL;
			getLockManager().unlock((Lockable) resource, LockOwner.createResourceLockOwner(userName, requestLockKey));
		} else {
			getLockManager().lock((Lockable) resource, LockOwner.createResourceLockOwner(userName, lockKey));
		}
	}

	private static LockManager getLockManager() {
		return Transaction.current().getIMDB().getLockManager();
	}
}
