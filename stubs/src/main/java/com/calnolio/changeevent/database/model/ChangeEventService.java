// Stand-in for the maker's library com.calnolio.changeevent: records change events for their owners into the change event manager of the database of the current access; can be switched off there for a while (e.g. during a restore).
package com.calnolio.changeevent.database.model;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.permission.SecurityManager;

public final class ChangeEventService {

	private static final ChangeEventService INSTANCE = new ChangeEventService();

	/** Per database (null: outside an access), the reasons for which recording is switched off at the moment. */
	private final java.util.Map<Object, Set<String>> disabledReasons = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	private ChangeEventService() {
	}

	public static ChangeEventService get() {
		return INSTANCE;
	}

	public void disable(String reason) {
		reasons().add(reason);
	}

	public void enable(String reason) {
		reasons().remove(reason);
	}

	public boolean isEnabled() {
		return reasons().isEmpty();
	}

	private Set<String> reasons() {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		ln.imdb.ModuleIMDB imdb = access == null ? null : access.getIMDB();
		Object database = imdb == null ? ChangeEventService.class : imdb.getDatabase() != null ? imdb.getDatabase() : imdb;
		return disabledReasons.computeIfAbsent(database, key -> ConcurrentHashMap.newKeySet());
	}

	public void create(Identifiable owner, int actionID, ChangeEventParameter... parameters) {
		create(owner, owner, actionID, parameters);
	}

	/**
	 * The context is a context provider or an identifiable whose object id is the context. In a transaction the event is
	 * written at its commit, with the context the provider gives then (a new node names its tree once it is attached);
	 * an aborted transaction writes none.
	 */
	public void create(Identifiable owner, Object context, int actionID, ChangeEventParameter... parameters) {
		if (!isEnabled()) {
			return;
		}
		SecurityManager securityManager = SecurityManager.getIfPresent();
		String userName = securityManager == null ? null : securityManager.getUserName();
		com.calnolio.user.database.model.User user = com.calnolio.user.database.model.UserModel.currentUser();
		java.util.List<com.calnolio.changeevent.server.PersistentChangeEventParameter> stored = new java.util.ArrayList<>();
		for (ChangeEventParameter parameter : parameters) {
			stored.add(parameter.toPersistent());
		}
		ChangeEventManager manager = ChangeEventManager.current();
		ln.base_data.time.point.UTC_MS time = ln.base_data.time.point.UTC_MS.valueOf(System.currentTimeMillis());
		Runnable write = () -> manager.add(new com.calnolio.changeevent.server.PersistentChangeEvent(-1, owner.getObjectID(), time,
				user == null ? -1 : user.getObjectID(), userName, nameOf(owner),
				owner instanceof ChangeEventOwner ? ((ChangeEventOwner) owner).getChangeEventCategoryID() : 0,
				context instanceof ChangeEventContextProvider ? ((ChangeEventContextProvider) context).getChangeEventContextOID()
						: context instanceof Identifiable ? ((Identifiable) context).getObjectID() : owner.getObjectID(),
				actionID, stored, false));
		ln.imdb.txn.Transaction transaction = ln.imdb.txn.Transaction.getNullableCurrent();
		if (transaction != null) {
			transaction.atCommit(write);
		} else {
			write.run();
		}
	}

	/** The name the object has now, null when it has none. */
	private static String nameOf(Identifiable owner) {
		ln.base_data.text.Name name = ln.base_data.text.Name.valueOf(owner.getNameData());
		return name.isNIL() ? null : name.stringValue();
	}
}
