// Stand-in for the maker's library com.calnolio.user: the user database as seen from the current database access: its user model, objects, meta info and model events (told at the commit).
package com.calnolio.user.database.model;

import java.util.function.Supplier;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.NotificationHandlerDelegate;

import ln.base_data.num.Int32;
import ln.imdb.DatabaseAccess;
import ln.xml.LNElement;

public final class UserModelRoot {

	private final UserModelHolder holder;

	private UserModelRoot(UserModelHolder holder) {
		this.holder = holder;
	}

	/** The user database of the current access, or null when the access is to another database. */
	public static UserModelRoot current() {
		DatabaseAccess<?> access = DatabaseAccess.getNullableCurrent();
		if (access == null || !(access.getRoot() instanceof UserModelHolder)) {
			return null;
		}
		return new UserModelRoot((UserModelHolder) access.getRoot());
	}

	public UserModel getUserModel() {
		return holder.getUserModel();
	}

	public IdentifiableManager getIdentifiableManager() {
		return IdentifiableManager.current();
	}

	/** Meta information of the user database for backups. */
	public MetaInfo createMetaInfo() {
		return new MetaInfo(System.currentTimeMillis());
	}

	/** Runs the read (for the user, on the module) and gives its result. */
	public <T> T readFromImdb(String operationName, String userId, Int32 moduleId, Supplier<T> read) {
		return read.get();
	}

	/**
	 * Events go to the listeners of their notification key (the user tree's folders tell theirs under the users' key),
	 * at the commit of the transaction they are made in: an aborted one tells none.
	 */
	public NotificationHandlerDelegate getNotificationHandlerDelegate() {
		return event -> {
			ln.imdb.txn.Transaction txn = ln.imdb.txn.Transaction.getNullableCurrent();
			if (txn == null) {
				NotificationHandlerDelegate.Listeners.dispatch(event);
			} else {
				txn.atCommit(() -> NotificationHandlerDelegate.Listeners.dispatch(event));
			}
		};
	}

	/** When the meta information was made. */
	public static final class MetaInfo {

		private final long createdAt;

		MetaInfo(long createdAt) {
			this.createdAt = createdAt;
		}

		public LNElement getXMLElement() {
			LNElement element = new LNElement("UserModelMetaInfo");
			element.setAttribute("created", String.valueOf(createdAt));
			return element;
		}
	}
}
