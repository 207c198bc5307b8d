/*
 * Runs an internal client session that has no model key. Like the database session, it delegates
 * requests, status and data-model calls to a CalnoLioClientSessionHandler and sends message and
 * logout notifications through a per-session ServerSessionActor. It also tracks owners of object
 * locks taken through one LockManager shared by all instances, and can own the single software
 * Updater allowed across all such sessions. create builds the session and then registers it;
 * destroy releases tracked locks, rolls back an update that has not succeeded, and then tears down
 * the handler and actor.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.actor.ActorAddress;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.actor.notification.impl.ServerSessionActor;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.server.file.io.DownloadManager;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.server.file.io.UploadManager;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.task.update.UpdateState;
import com.calnolio.sarah.server.task.update.Updater;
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
import com.calnolio.user.shared.misc.SessionUser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockManager;
import ln.imdb.locking.LockOwner;
import ln.imdb.locking.Lockable;
import ln.imdb.txn.TransactionCancelCause;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

/**
 * An internal session between this server application and a connected client application
 *
 * */
public class LNSASession extends AbstractSession implements CalnoLioClientSession {

	/**
	 * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000, the timeout used while an
	 * update runs during a server block.
	 */
	private final static long updateTimeoutMillis = 1000 * 60 * 60 * 12;

	private final CalnoLioClientSessionHandler sessionHandler;

	/**
	 * Static, so locks taken in one session conflict with those taken in every other LNSASession.
	 */
	private static final LockManager lockManager = new LockManager(false);

	/**
	 * Owners that still hold at least one object locked through this session, kept in a
	 * synchronized set so concurrent add and remove do not corrupt it.
	 */
	private Set<LockOwner> lockOwners = Collections.synchronizedSet(new HashSet<>());

	private final ServerSessionActor sessionActor;

	/**
	 * Set while this session owns a software update; startUpdate checks this field across all
	 * sessions to allow only one.
	 */
	private Updater updater;

	private LNSASession(SessionUser user, String clientName, UserSecurityManager securityManager, @NotNull UploadAccessHandler uploadAccessHandler) {
		super(user, clientName, securityManager);
		this.sessionHandler = new CalnoLioClientSessionHandler(this, uploadAccessHandler);
		this.sessionActor = startSessionActor();
	}

	public static LNSASession create(SessionUser user, String clientName, UserSecurityManager securityManager,
			@NotNull UploadAccessHandler uploadAccessHandler) {

		LNSASession session = new LNSASession(user, clientName, securityManager, uploadAccessHandler);
		// Registration comes after construction, so the handler and actor exist before the session
		// is visible in SessionManager.
		session.postConstruction();
		return session;
	}

	@Override
	public CalnoLioClientSessionHandler getSessionHandler() {
		return sessionHandler;
	}

	public void lock(Lockable lockable, LockOwner lockOwner) throws LockingException {
		// The owner is recorded only after the lock succeeds; a LockingException leaves lockOwners
		// unchanged.
		lockManager.lock(lockable, lockOwner);
		lockOwners.add(lockOwner);
	}

	public void unlock(Lockable lockable, LockOwner lockOwner) {
		lockManager.unlock(lockable, lockOwner);
		// The owner stays tracked while it still holds other objects, so destroy() releases
		// those.
		if (lockManager.getLockedObjectCount(lockOwner) == 0) {
			lockOwners.remove(lockOwner);
		}
	}

	@Override
	public void destroy() {
		//Make sure locks are unlocked
		for (LockOwner lockOwner : lockOwners) {
			lockManager.unlockAll(lockOwner);
		}

		// rollback possibly aborted update
		if (updater != null && updater.getState() != UpdateState.SUCCEEDED) {
			updater.rollbackUpdate();
		}

		if (!destroyed) {
			// Unlike LNFCSession, the superclass teardown runs before the handler, and no per-user
			// lock is taken.
			super.destroy();
			sessionHandler.destroy();
			stopSessionActor();
		}
	}

	@Override
	public Object executeRequest(@NotNull AccessRequest request) throws ServerAccessException, TimeoutException {

		// Always runs as a non-REST request; this class has no overload taking a REST context.
		return sessionHandler.executeRequest(request, RESTAccessContext.noREST());
	}

	@Override
	public void abortServletRequest(UUID requestID, TransactionCancelCause cause) {
		sessionHandler.abortServletRequest(requestID, cause);
	}

	@Override
	public void resetAutoAbortTime(UUID requestID, int waitTimeInSecond) {
		sessionHandler.resetAutoAbortTime(requestID, waitTimeInSecond);
	}

	@Override
	public ServerServlet getServlet(int servletId) {
		return sessionHandler.getServlet(servletId);
	}

	@Override
	public <T extends DataModelGenerator> boolean isDataModelGeneratorPresent(Class<T> dataModelGeneratorClazz) {

		Generator annotation = dataModelGeneratorClazz.getAnnotation(Generator.class);
		// The handler finds generators by the value of the class's Generator annotation, not by
		// the class itself.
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
	public DownloadManager getDownloadManager() {
		return sessionHandler.getDownloadManager();
	}

	@Override
	public UploadManager getUploadManager() {
		return sessionHandler.getUploadManager();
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
	public void notifyClient(ClientNotificationEvent event) {
		sessionHandler.addNotification(event);
	}

	@Override
	public String getStatus() {
		return super.getStatus() + sessionHandler.describePendingWork();
	}

	@Override
	public void notifyClient(@NotNull Data message) {
		// Message and logout events skip the handler queue and are posted straight to the session
		// actor.
		sendNotification(new MessageEvent(message));
	}

	@Override
	public void notifyForcedLogout(long reason) {
		sendNotification(new LogoutEvent(reason));
	}

	@Override
	public void notifySessionData() {
		ServerSessionData serverSessionData = sessionHandler.collectSessionData();

		// Null means the handler had nothing to send, so no actor task is posted.
		if (serverSessionData != null) {
			sessionActor.postRunnable(() -> sessionActor.sendSessionDataNotification(new ServerSessionDataNotificationEvent(serverSessionData)));
		}
	}

	@Override
	public void handleCalculatedRequest(CalnoLioClientRequest request, SarahResponse response) {
		sessionHandler.storeResponse(request, response);
	}

	@Override
	public SarahResponse handleNewRequest(CalnoLioClientRequest request) {
		return sessionHandler.awaitResponse(request);
	}

	public void startUpdate() {

		// The class-wide monitor makes the check and the assignment one step for all startUpdate
		// calls, so two sessions cannot both pass the check.
		synchronized (LNSASession.class) {
			// Searches every registered LNSASession, this one included, for one whose updater is
			// set.
			Optional<LNSASession> existingUpdate = SessionManager
					.instance()
					.getSessions(session -> session instanceof LNSASession)
					.stream()
					.map(e -> (LNSASession) e)
					.filter(session -> session.getUpdater() != null)
					.findAny();

			if (existingUpdate.isPresent()) {
				// A second start is refused, also from the session that already owns the update.
				throw new IllegalUserActionException(UIText.DE("Es wurde bereits ein Software-Update gestartet!"));
			}

			updater = new Updater(this, null);
		}
	}

	public void abortUpdate() {

		if (updater == null) {
			Logger.fatal(Text.valueOf("Currently no update in progress or update already aborted or finished!"));
			return;
		}

		// Rolled back before clearing, so startUpdate and getTimeout only stop seeing the update
		// once it has been undone.
		updater.rollbackUpdate();
		updater = null;
	}

	public void finishUpdate() {

		if (updater == null) {
			throw new IllegalUserActionException(UIText.DE("Es wird momentan kein Software-Update durchgeführt!"));
		}

		// Clearing without rollback marks the update as finished, so destroy no longer rolls it
		// back.
		updater = null;
	}

	public Updater getUpdater() {
		return updater;
	}

	@Override
	public long getTimeout() {

		// The extended timeout applies only while an update exists and reports running during a
		// server block; otherwise the inherited value is used.
		if (updater != null && updater.isRunningDuringServerBlock()) {
			return updateTimeoutMillis;
		}

		return super.getTimeout();
	}

	@Override
	protected void postConstruction() {
		// Registers with addSession rather than addDatabaseUserSession, and does not call
		// super.postConstruction.
		SessionManager.instance().addSession(this);
		SarahLogger.login(getClientName(), this);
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
}
