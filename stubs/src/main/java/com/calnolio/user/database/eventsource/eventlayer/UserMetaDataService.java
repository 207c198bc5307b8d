// Stand-in for the maker's library com.calnolio.user: the meta data of the users of a database (password and lock dates, login attempts, permission changes), kept with the database's user model (so in its snapshot) and written to XML.
package com.calnolio.user.database.eventsource.eventlayer;

import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.user.shared.datamodel.LoginAttemptStatusContainer;
import com.calnolio.user.shared.datamodel.PermissionData;
import com.calnolio.user.database.model.UserModelHolder;

import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.xml.LNElement;

public class UserMetaDataService {

	private static final Map<Object, UserMetaDataService> SERVICES = new WeakHashMap<>();
	private static final Object NO_DATABASE = new Object();

	private final Map<Long, UTC> passwordInvalidAfter = new TreeMap<>();
	private final Map<Long, UTC> initiallyLockedUntil = new TreeMap<>();
	private final Map<Long, LoginAttemptStatusContainer> loginAttempts = new TreeMap<>();

	/** The service of the database of the current access: the one of its user model, else one per root. */
	public static synchronized UserMetaDataService get() {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		Object root = access == null ? null : access.getRoot();
		if (root instanceof UserModelHolder && ((UserModelHolder) root).getUserModel() != null) {
			return ((UserModelHolder) root).getUserModel().getMetaDataService();
		}
		return SERVICES.computeIfAbsent(root == null ? NO_DATABASE : root, r -> new UserMetaDataService());
	}

	/** Takes over the data of a user read from a file written before this service (null: no password date). */
	public synchronized void legacy(long userOID, LNElement userElement, UTC passwordInvalidAfter, int failedLoginAttempts) {
		if (passwordInvalidAfter != null) {
			this.passwordInvalidAfter.put(userOID, passwordInvalidAfter);
		}
	}

	/** From the given date on the user's password is refused as expired; null: no such date (a new password was set). */
	public synchronized void setPasswordInvalidAfter(long userOID, UTC date) {
		if (date == null) {
			passwordInvalidAfter.remove(userOID);
		} else {
			passwordInvalidAfter.put(userOID, date);
		}
	}

	/** The date from which the user's password is refused as expired, null for none. */
	public synchronized UTC getPasswordInvalidAfter(long userOID) {
		return passwordInvalidAfter.get(userOID);
	}

	/** A new user waits for the login data that the activation mailer sends once the lock nears its end. */
	public synchronized void setInitiallyLockedUntil(long userOID, UTC date) {
		initiallyLockedUntil.put(userOID, date);
	}

	/** The end of the initial lock of the user, UTC.FIRST for none. */
	public synchronized UTC getInitiallyLockedUntil(long userOID) {
		return initiallyLockedUntil.getOrDefault(userOID, UTC.FIRST);
	}

	public synchronized LoginAttemptStatusContainer getLoginAttemptStatus(long userOID) {
		return loginAttempts.computeIfAbsent(userOID, id -> new LoginAttemptStatusContainer());
	}

	/** No permission changes are recorded here, so there is no event source for any holder. */
	public SimpleTableReport generatePermissionChangesTableReport(long permissionHolderID, UTC_Interval timeframe) throws NoEventSourceFoundException {
		throw new NoEventSourceFoundException();
	}

	public PermissionData generatePermissionDataAt(long permissionHolderID, UTC timepoint) throws NoEventSourceFoundException {
		throw new NoEventSourceFoundException();
	}

	public synchronized LNElement getXMLElement(String tagName) {
		LNElement element = new LNElement(tagName);
		java.util.Set<Long> users = new java.util.TreeSet<>(passwordInvalidAfter.keySet());
		users.addAll(initiallyLockedUntil.keySet());
		for (Long userOID : users) {
			LNElement user = new LNElement("User");
			user.setAttribute("oid", String.valueOf(userOID));
			if (passwordInvalidAfter.containsKey(userOID)) {
				user.setAttribute("passwordInvalidAfter", String.valueOf(passwordInvalidAfter.get(userOID).toEpochMillis()));
			}
			if (initiallyLockedUntil.containsKey(userOID)) {
				user.setAttribute("initiallyLockedUntil", String.valueOf(initiallyLockedUntil.get(userOID).toEpochMillis()));
			}
			element.addChild(user);
		}
		return element;
	}

	public synchronized void importXML(LNElement element) {
		for (LNElement user : element.getChildren("User")) {
			long userOID = Long.parseLong(user.getAttribute("oid"));
			if (user.getAttribute("passwordInvalidAfter") != null) {
				passwordInvalidAfter.put(userOID, UTC.valueOf(Long.parseLong(user.getAttribute("passwordInvalidAfter"))));
			}
			if (user.getAttribute("initiallyLockedUntil") != null) {
				initiallyLockedUntil.put(userOID, UTC.valueOf(Long.parseLong(user.getAttribute("initiallyLockedUntil"))));
			}
		}
	}

	public static class NoEventSourceFoundException extends Exception {
	}
}
