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
		create(owner, owner::getObjectID, actionID, parameters);
	}

	public void create(Identifiable owner, ChangeEventContextProvider context, int actionID,
			ChangeEventParameter... parameters) {
		if (!isEnabled()) {
			return;
		}
		SecurityManager securityManager = SecurityManager.getIfPresent();
		String userName = securityManager == null ? null : securityManager.getUserName();
		ChangeEventManager.current().add(new ChangeEvent(owner.getObjectID(), context.getChangeEventContextOID(), actionID,
				parameters, userName));
	}
}
