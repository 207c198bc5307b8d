// Stand-in for the maker's library com.calnolio.changeevent: records change events for their owners into the change event manager; can be switched off for a while (e.g. during a restore).
package com.calnolio.changeevent.database.model;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.permission.SecurityManager;

public final class ChangeEventService {

	private static final ChangeEventService INSTANCE = new ChangeEventService();

	/** The reasons for which recording is switched off at the moment. */
	private final Set<String> disabledReasons = ConcurrentHashMap.newKeySet();

	private ChangeEventService() {
	}

	public static ChangeEventService get() {
		return INSTANCE;
	}

	public void disable(String reason) {
		disabledReasons.add(reason);
	}

	public void enable(String reason) {
		disabledReasons.remove(reason);
	}

	public boolean isEnabled() {
		return disabledReasons.isEmpty();
	}

	public void create(Identifiable owner, int actionID, ChangeEventParameter... parameters) {
		create(owner, (Object) owner, actionID, parameters);
	}

	/** The context is a context provider or an identifiable whose object id is the context. */
	public void create(Identifiable owner, Object context, int actionID, ChangeEventParameter... parameters) {
		if (!isEnabled()) {
			return;
		}
		SecurityManager securityManager = SecurityManager.getIfPresent();
		String userName = securityManager == null ? null : securityManager.getUserName();
		long contextOID = context instanceof ChangeEventContextProvider
				? ((ChangeEventContextProvider) context).getChangeEventContextOID()
				: context instanceof Identifiable ? ((Identifiable) context).getObjectID() : owner.getObjectID();
		ChangeEventManager.current().add(new ChangeEvent(owner.getObjectID(), contextOID, actionID, parameters, userName));
	}
}
