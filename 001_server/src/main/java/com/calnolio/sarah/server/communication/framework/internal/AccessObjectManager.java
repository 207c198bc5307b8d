package com.calnolio.sarah.server.communication.framework.internal;

import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.FormatUtil;
import ln.base_util.ObjectHolder;
import ln.imdb.DatabaseAccess;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockOwner;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the creation and destruction of Access objects. Normal access requests are also delegated to this class to be
 * executed in database context.
 * <em>Only classes implementing {@link Access} should be managed.</em>
 */
public class AccessObjectManager<A extends Access,S extends AccessProviderService<A>> {

	private final AccessFactory<A,S> accessFactory;
	/**
	 * LinkedHashMap keeps creation order for getAccesses, getStatus and destroy. The map is not
	 * synchronized; DataModelGeneratorManager wraps its calls in its own lock.
	 */
	private final Map<Integer, A> accessMap = new LinkedHashMap<>();
	private Session session;

	private AutoAbortManager autoAbort;

	public AccessObjectManager(Session session, Class<S> providerServiceClass) {
		this.session = session;
		this.autoAbort = new AutoAbortManager(session);
		this.accessFactory = new AccessFactory<>(providerServiceClass);
	}

	// ------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------

	/**
	 * @return an unmodifiable collection of all {@link Access} objects managed by this manager.
	 */
	public Collection<A> getAccesses() {
		// The view is live, so later additions and removals show through. Iterating it while
		// another thread changes the map can throw ConcurrentModificationException.
		return Collections.unmodifiableCollection(accessMap.values());
	}

	public String getStatus() {
		StringBuilder builder = new StringBuilder("\n");
		builder.append("    [AccessManager]\n");
		builder.append("    ----------------\n");
		builder.append("    - ").append(accessMap.size()).append(" access instantiated\n");

		for (Access access : accessMap.values()) {
			builder.append("    - Access:   ").append(FormatUtil.left(access.getClass().getName(), 70)).append('\n');
		}

		return builder.toString();
	}

	@SneakyThrows
	public void destroy() {
		// copy the keys, since entries are removed while iterating
		Collection<Integer> keys = new ArrayList<>(this.accessMap.keySet());
		for (int key : keys) {
			try {
				// The entry is removed only after destroy succeeds, so an access whose destroy
				// throws stays in the map and is reported below.
				this.getAccess(key).destroy();
				this.accessMap.remove(key);
			} catch (Exception e) {
				Logger.fatal(Text.safeValueOf("Error while destroying access: " + key), e);
			}
		}
		if (!this.accessMap.isEmpty()) {
			// Any entries left here are accesses whose destroy threw.
			Logger.fatal(Text.safeValueOf("snh - accessMap: " + this.accessMap.size()));
		}
	}

	public A getOrCreateAccess(int accessKey) {
		Access access = this.getAccess(accessKey);

		if (access == null) {
			// no AccessObject exists, create a new one and
			// initialize it
			access = this.createAccess(accessKey);

			// The access is registered before init runs. If init throws, the entry remains in the
			// map and is returned by later calls without init being repeated.
			this.accessMap.put(accessKey, (A)access);
			access.init(this.session);
		}
		// Unchecked cast: the factory's creator for this key is expected to produce an A.
		return (A)access;
	}

	public void destroyAccess(int accessKey) {
		Access access = getAccess(accessKey);

		// An unknown key is a no-op.
		if (access != null) {
			access.destroy();
			accessMap.remove(accessKey);
		}
	}

	/**
	 * @return number of instantiated access objects.
	 */
	public int getAccessObjectsCount() {
		return accessMap.size();
	}

	/**
	 * Executes an access request on the corresponding access service implementation.
	 *
	 * @param request The <code>AccessRequest</code> containing all parameters corresponding to the access operation.
	 * @param access The destination access
	 * @return A result object or null (in case of void methods).
	 * @throws ServerAccessException if there is a problem executing the method on the access service or any ImdbException
	 *                               or its subclasses occurs during execution of the method.
	 */
	@SneakyThrows
	public Object executeRequest(@NotNull AccessRequest request, @NotNull A access, @NotNull RESTAccessContext context)
			throws ServerAccessException, TimeoutException {
		DatabaseAccessExecutor2 executor = new DatabaseAccessExecutor2(this.session);
		// Executable returns nothing, so the service result is passed out through the holder.
		final ObjectHolder holder = new ObjectHolder();

		DatabaseAccessExecutor2.AccessTransaction transaction = executor.createTransaction(request);

		DatabaseAccess.Executable executable = () -> {
			Object res = access.service(request, context);
			holder.setObject(res);
		};

		// WRITE schedules the auto-abort before executing and passes a lock owner, which is null
		// without a lock identifier. READ runs in the transaction. Any other type runs without the
		// prepared transaction.
		switch (access.getDBAccessTypeOf(request.getMethodKey())) {
		case WRITE:
			this.autoAbort.setAbortTime(request);

			executor.executeWrite(executable, transaction, createLockOwner(request));
			break;
		case READ:
			executor.executeRead(executable, transaction);
			break;
		default:
			executor.executeDirectly(executable);
			break;
		}

		// null for void service methods.
		return holder.getObject();
	}

	// ------------------------------------------------------------
	// Auto abort methods
	// ------------------------------------------------------------

	/**
	 * Resets the automatic abort time of the given request.
	 *
	 * @param requestId the identifier for the request.
	 * @param requestEndTimeout the timeout after which to abort this request.
	 */
	public synchronized void resetAutoAbortTime(UUID requestId, int requestEndTimeout) {
		// Synchronized on this manager, not on the lock of DataModelGeneratorManager.
		this.autoAbort.setAbortTime(requestId, requestEndTimeout);
	}

	// ------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------

	/**
	 * Get an access object from the map with the given accessKey.
	 *
	 * @param accessKey the key of the access
	 * @return the access object
	 */
	private A getAccess(int accessKey) {
		return this.accessMap.get(accessKey);
	}

	/**
	 * Checks if an access object is present for the given accessKey.
	 *
	 * @param accessKey The key of the access.
	 * @return <code>true</code>, if an access object is already created and registered for the specified access key.
	 */
	public boolean isAccessPresent(int accessKey) {
		return accessMap.containsKey(accessKey);
	}

	/**
	 * Creates a new <code>Access</code> object for the given access key.
	 * 
	 * @param accessKey the access key to identify the access.
	 * @return the created access service implementation.
	 */
	private A createAccess(int accessKey) {
		return this.accessFactory.createAccess(accessKey);
	}

	@Nullable
	private LockOwner createLockOwner(AccessRequest request) {
		LockOwner lockOwner = null;
		if(request.getLockIdentifier() != null) {
			// The owner combines the session user's name with the request's lock identifier. Two
			// requests from the same user with the same identifier get equal owners.
			lockOwner = LockOwner.createIdentifierLockOwner(this.session.getSessionUser().getUserName().stringValue(),
				request.getLockIdentifier());
		}

		return lockOwner;
	}

}
