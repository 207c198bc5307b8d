/*
 * Creates and runs a client session bound to a database model. The static factory serializes
 * logins per model key and user through a shared map of reentrant locks. It applies the
 * credentials' session handling type to any existing session of the same user, then builds,
 * registers and hands the new session to a callback. Request, status and data-model calls are
 * delegated to a per-session CalnoLioClientSessionHandler, while message and logout notifications
 * go through a ServerSessionActor addressed by the session ID. Destruction takes the same per-user
 * lock as creation, so teardown and a new login for that user and model do not interleave.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.actor.ActorAddress;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.UserAlreadyLoggedInException;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.actor.notification.impl.ServerSessionActor;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.server.file.io.DownloadManager;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.server.file.io.UploadManager;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.modelaccess.LoginBlockedException;
import com.calnolio.sarah.shared.actor.notification.ServerSessionActorApi;
import com.calnolio.sarah.shared.actor.notification.ServerSessionDataNotificationEvent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.sarah.shared.misc.ServerSessionData;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;
import com.calnolio.sarah.shared.notification.LogoutEvent;
import com.calnolio.sarah.shared.notification.MessageEvent;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.SarahResponse;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

/**
 * A session between this server application and a connected client application.
 *
 * */
@SuppressWarnings("squid:S134")
public class LNFCSession extends CalnoLioDatabaseUserSession implements RestRequestExecutor {

	/**
	 * Per-user locks keyed by model key text joined with the user object ID. Entries are added
	 * with putIfAbsent and not removed in this class, so every session of one user on one model
	 * shares a single lock across its lifetime.
	 */
	private final static ConcurrentHashMap<String, ReentrantLock> sessionLocks = new ConcurrentHashMap<>();

	private final CalnoLioClientSessionHandler sessionHandler;
	private final ServerSessionActor sessionActor;
	/**
	 * When true, getTimeout reports -1 instead of the inherited timeout.
	 */
	private final boolean noTimeout;

	@NotNull
	public static LNFCSession create(SessionCreateCallback sessionCreateCallback, SessionUserProvider sessionUserProvider,
			DatabaseCredentials databaseCredentials, UserSecurityManager userSecurityManager, String clientInterfaceName,
			DatabaseAccessType access, boolean noTimeout, @NotNull UploadAccessHandler uploadAccessHandler)
			throws LoginBlockedException, DatabaseException, TimeoutException,
			UserAlreadyLoggedInException, DatabaseAccessException, LNAuthenticateException {

		// A fresh lock is offered to the map; if another thread already stored one for this key,
		// that one is used instead, so both threads contend on the same object.
		ReentrantLock lock = new ReentrantLock();

		ReentrantLock oldLock = sessionLocks.putIfAbsent(lockKeyOf(databaseCredentials.getModelKey(), userSecurityManager), lock);
		if (oldLock != null) {
			lock = oldLock;
		}

		try {
			// Waits up to one minute for a concurrent login or destroy of the same user and model;
			// on timeout the login is refused with LoginBlockedException instead of blocking the
			// caller.
			if (!lock.tryLock(1, TimeUnit.MINUTES)) {
				throw new LoginBlockedException(UIText.DE("Der Server führt zurzeit eine längere Aktion durch. Bitte versuchen Sie es später noch einmal!"));
			}

			try {
				//Ensure only one session for user and database
				SessionHandlingType sessionHandlingType = databaseCredentials.getSessionHandlingType();
				// NEW_SESSION skips the search, so several sessions of one user may coexist; for
				// other types findExistingSessionId either throws or returns a session to replace.
				String sessionIDtoRemove = sessionHandlingType == SessionHandlingType.NEW_SESSION ? null :
						findExistingSessionId(databaseCredentials, userSecurityManager.getUserObjectID());

				if (sessionIDtoRemove != null) {
					// The old session is removed while the lock is still held and before the new
					// one is built, so this login path never has the replaced and the new session
					// alive at once.
					SessionManager.instance().removeSession(sessionIDtoRemove);
				}

				SessionUser sessionUser = fetchSessionUser(sessionUserProvider, databaseCredentials.getUserName().toString(),
						databaseCredentials.getModelKey(), userSecurityManager.getUserObjectID());

				LNFCSession session = new LNFCSession(databaseCredentials.getModelKey(), sessionUser,
						clientInterfaceName, userSecurityManager, noTimeout, uploadAccessHandler);

				// Runs after the constructor: it logs the login and adds the session to
				// SessionManager, which is what the removeSession call below undoes.
				session.postConstruction();

				try {
					sessionCreateCallback.sessionCreated(userSecurityManager, access, clientInterfaceName, session);
				}
				catch (Exception e) {
					// If the callback fails, the just-registered session is removed again and the
					// exception rethrown, so no half-initialized session stays registered; the
					// rethrow of the caught Exception compiles because only the callback's
					// declared checked exceptions can reach it.
					SessionManager.instance().removeSession(session.getSessionID());
					throw e;
				}

				return session;
			}
			finally {
				// Released on success and on every exception above, so a failed login does not
				// block later ones.
				lock.unlock();
			}
		}
		catch (InterruptedException interruptedException) {
			// An interrupt while waiting for the lock surfaces as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(interruptedException);
		}
	}

	private static String lockKeyOf(ModelKey modelKey, UserSecurityManager userSecurityManager) {
		// Plain concatenation with no separator: model key text "M1" and user ID 42 give "M142".
		return modelKey.toString() + userSecurityManager.getUserObjectID();
	}

	/**
	 * Scans the model's sessions for an LNFCSession of the same user object ID and returns null if
	 * none is found. The first match decides: ABORT throws with that session's locked object
	 * count, KILL_EXISTING_SESSION returns its ID, and any other type throws
	 * IllegalArgumentException.
	 */
	private static String findExistingSessionId(DatabaseCredentials databaseCredentials, long userObjectID) throws UserAlreadyLoggedInException {

		Iterator<DatabaseUserSession> databaseUserSessions = SessionManager.instance().getAllDatabaseUserSessions(databaseCredentials.getModelKey());

		SessionHandlingType sessionHandlingType = databaseCredentials.getSessionHandlingType();

		while (databaseUserSessions.hasNext()) {

			DatabaseUserSession databaseUserSession = databaseUserSessions.next();

			// Sessions of other classes on the same model are skipped, so only LNFCSession logins
			// count as duplicates.
			if (!(databaseUserSession instanceof LNFCSession)) {
				continue;
			}

			if (databaseUserSession.getSessionUser().getObjectID() != userObjectID) {
				continue;
			}

			switch (sessionHandlingType) {

				case ABORT:
					throw new UserAlreadyLoggedInException("user already logged in", databaseUserSession.getLockedObjectCount());

				case KILL_EXISTING_SESSION:
					return databaseUserSession.getSessionID();

				default:
					throw new IllegalArgumentException("snh: invalid session handling type");
			}
		}

		return null;
	}

	/**
	 * Private so sessions are only built through create, which holds the per-user lock and calls
	 * postConstruction afterwards.
	 */
	private LNFCSession(@NotNull ModelKey cameOutOfModelKey, SessionUser user, String clientName, UserSecurityManager securityManager,
			boolean noTimeout, @NotNull UploadAccessHandler methodList) throws TimeoutException, DatabaseException,
			DatabaseAccessException, LNAuthenticateException {

		super(cameOutOfModelKey, user, clientName, securityManager);
		this.noTimeout = noTimeout;
		this.sessionHandler = new CalnoLioClientSessionHandler(this, methodList);
		// startSessionActor derives the actor address from getSessionID, so the ID must already be
		// set by the superclass constructor at this point.
		this.sessionActor = startSessionActor();
	}

	@Override
	public CalnoLioClientSessionHandler getSessionHandler() {
		return sessionHandler;
	}

	@Override
	public long getTimeout() {
		if (!noTimeout) {
			return super.getTimeout();
		}
		else {
			return -1;
		}
	}

	@Override
	public void destroy() {
		if (!destroyed) {
			// Looked up with the same key as in create, so teardown waits for a running login of
			// this user and model.
			ReentrantLock sessionLock = sessionLocks.get(lockKeyOf(getModelKey(), getSecurityManager()));
			try {
				if (sessionLock.tryLock(1, TimeUnit.MINUTES)) {
					try {
						// Handler first, then the superclass, and the notification actor last.
						sessionHandler.destroy();
						super.destroy();
						stopSessionActor();
					}
					finally {
						sessionLock.unlock();
					}
				}
				else {
					// If the lock is not obtained within a minute nothing is torn down; only a
					// fatal log entry is written.
					Logger.fatal(Text.valueOf("Error while destroying session. Lock timeout."));
				}
			}
			catch (InterruptedException e) {
				Logger.fatal(Text.valueOf("Error while destroying session"), e);
			}
		}
	}

	@Override
	public Object executeRequest(@NotNull AccessRequest request) throws ServerAccessException, TimeoutException {
		// Plain requests run with a context that marks them as non-REST.
		return executeRequest(request, RESTAccessContext.noREST());
	}

	@Override
	public Object executeRequest(@NotNull AccessRequest request, @NotNull RESTAccessContext restAccessContext)
			throws ServerAccessException, TimeoutException {

		return sessionHandler.executeRequest(request, restAccessContext);
	}

	@Override
	public void abortServletRequest(UUID requestID, TransactionCancelCause cause) {
		sessionHandler.abortServletRequest(requestID, cause);
	}

	@Override
	public void resetAutoAbortTime(UUID requestID, int autoAbortTime) {
		sessionHandler.resetAutoAbortTime(requestID, autoAbortTime);
	}

	@Override
	public ServerServlet getServlet(int servletId) {
		return sessionHandler.getServlet(servletId);
	}

	@Override
	public <T extends DataModelGenerator> boolean isDataModelGeneratorPresent(Class<T> dataModelGeneratorClazz) {

		// The handler finds generators by the value of the class's Generator annotation, not by
		// the class itself.
		Generator annotation = dataModelGeneratorClazz.getAnnotation(Generator.class);
		return sessionHandler.isDataModelGeneratorPresent(annotation.value());
	}

	@Override
	public <T extends DataModelGenerator> ImdbAccessDataModelGenerator getDataModelGenerator(Class<T> dataModelGeneratorClazz) {

		Generator annotation = dataModelGeneratorClazz.getAnnotation(Generator.class);
		return sessionHandler.getDataModelGenerator(annotation.value());
	}

	@Override
	public void destroyDataModel(DataModelGeneratorParameter dataModelGeneratorParameter) {
		sessionHandler.destroyDataModel(dataModelGeneratorParameter);
	}

	@Override
	@NotNull
	public DownloadManager getDownloadManager() {
		return sessionHandler.getDownloadManager();
	}

	@Override
	@NotNull
	public UploadManager getUploadManager() {
		return sessionHandler.getUploadManager();
	}

	@Override
	public void notifyClient(ClientNotificationEvent event) {
		sessionHandler.addNotification(event);
	}

	@Override
	public void statusChanged(Status status) {
		sessionHandler.putStatus(status);
	}

	@Override
	public void requestStatusChanged(RequestStatus status) {
		sessionHandler.mergeRequestStatus(status);
	}

	@Override
	public String getStatus() {
		// Appends the handler's description of pending work to the inherited status text.
		return super.getStatus() + sessionHandler.describePendingWork();
	}

	@Override
	public void notifyClient(@NotNull Data message) {
		// Message and logout events skip the handler queue used by
		// notifyClient(ClientNotificationEvent) and go straight to the session actor.
		sendNotification(new MessageEvent(message));
	}

	@Override
	public void notifySessionData() {

		ServerSessionData serverSessionData = sessionHandler.collectSessionData();

		// Null means the handler had nothing to send, so no actor task is posted.
		if (serverSessionData != null) {
			// Delivery runs later on the session actor, not on the caller's thread.
			sessionActor.postRunnable(() -> sessionActor.sendSessionDataNotification(new ServerSessionDataNotificationEvent(serverSessionData)));
		}
	}

	@Override
	public void notifyForcedLogout(long reason) {
		sendNotification(new LogoutEvent(reason));
	}

	@Override
	public void handleCalculatedRequest(CalnoLioClientRequest request, SarahResponse response) {
		sessionHandler.storeResponse(request, response);
	}

	@Override
	public SarahResponse handleNewRequest(CalnoLioClientRequest request) {
		return sessionHandler.awaitResponse(request);
	}

	@Override
	protected void postConstruction() {
		// The superclass step runs first; registering as a database user session makes this
		// session visible to findExistingSessionId for later logins of the same user.
		super.postConstruction();
		SarahLogger.login(getClientName(), this);
		SessionManager.instance().addDatabaseUserSession(this);
	}

	private void stopSessionActor() {

		// Rebuilds the address that startSessionActor used, from the session ID, and stops that
		// actor synchronously.
		ActorAddress actorAddress = ServerSessionActorApi.ACTOR_ADDRESS.actorAddressOf(new String[] { getSessionID() });
		StageApplicationComponent.getInstance().stopActorSync(actorAddress);
	}

	private ServerSessionActor startSessionActor() {

		ActorAddress actorAddress = ServerSessionActorApi.ACTOR_ADDRESS.actorAddressOf(new String[] { getSessionID() });
		return (ServerSessionActor) StageApplicationComponent.getInstance().startActorSync(new ServerSessionActor(actorAddress));
	}

	private void sendNotification(ClientNotificationEvent clientNotificationEvent) {
		// Wraps the single event in session data whose other three parts are null, then posts
		// delivery to the actor.
		ServerSessionData serverSessionData = new ServerSessionData(null, null, null, new ClientNotificationEvent[] { clientNotificationEvent });
		sessionActor.postRunnable(() -> sessionActor.sendSessionDataNotification(new ServerSessionDataNotificationEvent(serverSessionData)));
	}

	/**
	 * Reports the progress of one process as Status objects through the session's statusChanged.
	 * Call initProgressBarStatusUpdater first; before that the process ID is null and the total is
	 * 0.
	 */
	public static class ProgressBarStatusUpdater {

		private final LNFCSession session;
		private int totalNumOfSteps;
		private int progress = 0;
		private Data customTitle = Text.NIL;
		private String processID;

		public ProgressBarStatusUpdater(LNFCSession session) {
			this.session = session;
		}

		public void updateStatus(@NotNull Data customText) {
			updateWithStep(customText, 1);
		}

		void updateWithStep(Data customText, int steps) {
			// Progress is cumulative: after init with 10 steps, two updateStatus calls and
			// progressedElements(3) give progress 5 of 10.
			progress += steps;
			session.statusChanged(new Status(processID, customTitle, progress, totalNumOfSteps, customText));
		}

		public void sendDoneMessage() {
			// The done status is built from a byte code alone, without process ID, title or
			// counts.
			session.statusChanged(new Status((byte) 2));
		}

		/**
		 * Reports that this many more elements were processed, one step each.
		 */
		public void progressedElements(int numberOfElementsProcessedSinceLastCall) {
			updateWithStep(Text.NIL, numberOfElementsProcessedSinceLastCall);
		}

		public void initProgressBarStatusUpdater(int totalNumOfSteps, String processID, @NotNull Data customTitle) {
			this.totalNumOfSteps = totalNumOfSteps;
			this.processID = processID;
			this.customTitle = customTitle;
			// Resetting progress lets one updater be reused for a new process.
			this.progress = 0;
		}
	}

	@FunctionalInterface
	public interface SessionCreateCallback {
		void sessionCreated(UserSecurityManager userSecurityManager, DatabaseAccessType access, String clientInterfaceName, LNFCSession session)
				throws DatabaseAccessException, TimeoutException, DatabaseException;
	}

	@FunctionalInterface
	public interface SessionUserProvider {
		SessionUser getSessionUser(long userObjectId);
	}
}
