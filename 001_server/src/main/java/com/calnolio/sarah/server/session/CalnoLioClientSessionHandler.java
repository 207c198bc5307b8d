package com.calnolio.sarah.server.session;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.sarah.server.communication.framework.datamodel.DataModelGeneratorManager;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.server.communication.framework.servlet.ServletManager;
import com.calnolio.sarah.server.file.io.DownloadManager;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.server.file.io.UploadManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.misc.ServerSessionData;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.SarahResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.ThreadUtil;
import ln.imdb.TimeoutException;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

/**
 * Per-session state holder. Notifications, statuses and request statuses are buffered here until
 * collectSessionData drains them. The servlet, data model, download and upload managers are owned
 * here and are destroyed together in destroy().
 */
public class CalnoLioClientSessionHandler {
	/**
	 * How long until when the logout is forced for waiting requests.
	 */
	private static final long logoutTimeout = 1000L * 60L;

	private final DownloadManager downloadManager;
	private final UploadManager uploadManager;

	/** Lock used for synchronizing notifications */
	private final Object notificationLock;
	/** List containing the pending notification events */
	private final List<ClientNotificationEvent> pendingEvents;
	/** The session this handler belongs to */
	private final CalnoLioClientSession session;
	/** Data set for the next server session data. */
	private Data pendingData;

	/**
	 * The pending statuses for the next server session data.
	 */
	private final Map<String, Status> statuses;
	/**
	 * The pending request statuses for the next server session data.
	 */
	private final Map<UUID, RequestStatus> requestStatuses;

	private final ServletManager servletManager;

	private final DataModelGeneratorManager dataModelGeneratorManager;

	private final Map<Long, SarahResponse> responses;

	/**
	 * Creates a new instance of handler
	 *
	 * @param session the session this instance belongs to.
	 */
	CalnoLioClientSessionHandler(CalnoLioClientSession session, UploadAccessHandler uploadAccessHandler) {
		this.downloadManager = new DownloadManager();
		this.notificationLock = new Object();
		this.pendingEvents = new ArrayList<>(2);
		// NIL means that no session data is pending.
		this.pendingData = (Data)Text.NIL;
		// These maps are synchronized wrappers, yet the code still locks them explicitly, so that
		// compound steps (compute, copy-then-clear) are atomic. The wrapper's lock is the map
		// object itself, so these nested locks are reentrant.
		this.statuses = Collections.synchronizedMap(new HashMap<>());
		this.requestStatuses = Collections.synchronizedMap(new HashMap<>());
		this.responses = new ConcurrentHashMap<>();
		this.session = session;
		this.servletManager = new ServletManager(session);
		this.dataModelGeneratorManager = new DataModelGeneratorManager(session);
		this.uploadManager = new UploadManager(uploadAccessHandler);
	}

	public ServletManager getServletManager() { return servletManager; }

	public DataModelGeneratorManager getDataModelGeneratorManager() { return dataModelGeneratorManager; }

	/**
	 * @return the service for download access. The returned service is guaranteed to be non-{@code null}.
	 */
	@NotNull
	DownloadManager getDownloadManager() {
		return this.downloadManager;
	}

	/**
	 * @return the service for upload access. The returned service is guaranteed to be non-{@code null}.
	 */
	@NotNull
	UploadManager getUploadManager() {
		return this.uploadManager;
	}

	///// notification data collection implementation ///////////////////////////////////////////////////////////////////

	/**
	 * Adds a client notification that shall be included in the next server session data that is transmitted to the
	 * initiating client.
	 *
	 * @param notification the notification to transmit.
	 */
	void addNotification(ClientNotificationEvent notification) {
		synchronized (this.notificationLock) {
			this.pendingEvents.add(notification);
		}
	}

	/**
	 * Sets the data for the next server session data.
	 *
	 * @param data the data.
	 */
	void setSessionData(@NotNull Data data) {
		this.pendingData = data;
	}

	void putStatus(Status status) {
		synchronized (this.statuses) {
			// Keyed by receiver id, so a later status for the same receiver replaces the earlier
			// one until the next collection.
			this.statuses.put(status.getReceiverID(), status);
		}
	}

	void mergeRequestStatus(RequestStatus newStatus) {
		synchronized (this.requestStatuses) {
			// The first status for a request id is stored as it is. Later ones are merged into the
			// stored one, so no update is lost between two collections.
			this.requestStatuses.compute(newStatus.getRequestID(), (id, oldStatus) -> {
				if (oldStatus != null) {
					return oldStatus.merge(newStatus);
				} else {
					return newStatus;
				}
			});
		}
	}

    /**
	 * Checks whether the data model generator with the given id is present.
	 *
	 * @param id the id of the generator.
	 * @return {@code true} if a generator with this id is currently present, {@code false} if not.
	 */
	public boolean isDataModelGeneratorPresent(int id) {
		return this.dataModelGeneratorManager.isDataModelGeneratorPresent(id);
	}

	/**
	 * Gets or creates the data model generator of the given type.
	 *
	 * @param generatorType the type of the generator.
	 * @return the requested generator.
	 */
	ImdbAccessDataModelGenerator getDataModelGenerator(int generatorType) {
		return this.dataModelGeneratorManager.getOrCreateGenerator(generatorType);
	}

	public void destroyDataModel(DataModelGeneratorParameter dataModelGeneratorParameter) {
		this.dataModelGeneratorManager.destroyDataModel(dataModelGeneratorParameter);
	}

	ServerSessionData collectSessionData() {
		// Each collector drains its own buffer. Anything added after its drain goes into the next
		// batch.
		Map<String, Status> statuses = this.collectStatuses();
		Map<UUID, RequestStatus> requestStatuses = this.collectRequestStatuses();
		DataModelUpdate[] dataModelUpdates = this.collectDataModelUpdates();
		ClientNotificationEvent[] events = this.collectEvents();
		if (!this.pendingData.isNIL()) {
			this.pendingData = (Data)Text.NIL;
		}

		// Each collector gives null rather than an empty result, so null here means there is
		// nothing to send.
		if (statuses == null && requestStatuses == null && dataModelUpdates == null && events == null) {
			return null;
		} else {
			return new ServerSessionData(dataModelUpdates, statuses, requestStatuses, events);
		}
	}

	///// helper methods ////////////////////////////////////////////////////////////////////////////////////////////////

	String describePendingWork() {
		// Responses stay in the map until the client confirms receipt, so its size counts
		// unconfirmed responses.
		return "  - pending confirmations: " + this.responses.size() + "\n  - currently executing requests: "
				+ this.executingRequests.size() + "\n";
	}

	ServerServlet getServlet(int servletID) {
		return servletManager.getOrCreateServlet(servletID);
	}

	Object executeRequest(@NotNull AccessRequest request, @NotNull RESTAccessContext restAccessContext)
			throws ServerAccessException, TimeoutException {
		Object result;
		if (request.getRequestType() == AccessRequest.Type.DATA_MODEL_GENERATOR) {
			result = this.dataModelGeneratorManager.executeDataModelRequest(request);
		} else {
			result = servletManager.executeServlet(request, restAccessContext);
		}
		// Executes only after the request succeeded, since exceptions skip this step. Database
		// user sessions notify the LNFC sessions of the same model key; all other sessions notify
		// the LNSA sessions.
		if (this.session instanceof CalnoLioDatabaseUserSession) {
			SessionManager.instance().notifyLNFCSessions(
					((CalnoLioDatabaseUserSession)this.session).getModelKey());
		} else {
			SessionManager.instance().notifyLNSASessions();
		}
		return result;
	}

	void abortServletRequest(UUID requestID, TransactionCancelCause abortCause) {
		servletManager.abortServletRequest(requestID, abortCause);
	}

	void resetAutoAbortTime(UUID requestID, int autoAbortTimeS) {
		servletManager.resetAutoAbortTime(requestID, autoAbortTimeS);
	}

	void destroy() {
		// Managers are destroyed first. After that the method blocks for up to logoutTimeout while
		// requests are still executing.
		this.servletManager.destroy();
		this.dataModelGeneratorManager.destroy();
		this.downloadManager.destroy();
		this.uploadManager.destroy();

		this.waitForRequests();
	}

	SarahResponse awaitResponse(CalnoLioClientRequest clientRequest) {
		long requestID = clientRequest.getRequestID();
		// Responses the client has confirmed are dropped first, so the map only holds unconfirmed
		// ones.
		for (long responseId: clientRequest.getConfirmOfResponseReceipt()) {
			this.responses.remove(responseId);
		}
		SarahResponse response;
		synchronized (this.executingRequests) {
			// A repeated request id waits, polling every 200 ms and ignoring interrupts, until the
			// first execution has stored its response.
			while (this.executingRequests.contains(requestID)) {
				ThreadUtil.waitDoNothingOnInterrupt(this.executingRequests, 200L);
			}
			response = responses.get(requestID);
			// The check and the add run under the same lock, so of two duplicate requests only one
			// executes. Null tells the caller to compute the response; a stored response is
			// returned again for a retried request.
			if (response == null) {
				this.executingRequests.add(requestID);
			} else {
				return response;
			}
		}
		return null;
	}

	void storeResponse(CalnoLioClientRequest clientRequest, SarahResponse response) {
		synchronized (this.executingRequests) {
			long requestID = clientRequest.getRequestID();
			// The response is stored before the id leaves the executing set, under the same lock.
			// A woken waiter therefore always finds the response.
			this.responses.put(requestID, response);
			this.executingRequests.remove(requestID);
			// Wakes both awaitResponse and waitForRequests.
			this.executingRequests.notifyAll();
		}
	}


	/**
	 * This set also serves as the monitor for the wait and notify calls above and below.
	 */
	private final Set<Long> executingRequests = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Waits for currently executing requests or the timout to finish. If requests are still running after the timout
	 * method will exit with a warning.
	 */
	private void waitForRequests() {
		long time = System.currentTimeMillis();
		synchronized (this.executingRequests) {
			while (!this.executingRequests.isEmpty()) {
				// Each wait uses only the time that is left, so the total stays bounded. For
				// example, after 45 s it waits at most 15 s more. Spurious wakeups recompute the
				// time.
				long elapsed = System.currentTimeMillis() - time;
				if (elapsed >= logoutTimeout) {
					break;
				}
				try {
					this.executingRequests.wait(logoutTimeout - elapsed);
				} catch (InterruptedException e) {
					// An interrupt is logged and the loop continues waiting.
					Logger.fatal(Text.valueOf("should not happen"), e);
				}
			}
			// Passes the wakeup on to any other thread waiting on the set.
			this.executingRequests.notifyAll();
		}
		// Read outside the lock. It only decides whether to log a warning.
		if (!this.executingRequests.isEmpty()) {
			Logger.warning(Text.safeValueOf("The user " + this.session.getSessionUser().getName()
					+ " logged out while " + this.executingRequests.size() + " requests are executed."));
		}
	}

	private Map<String, Status> collectStatuses() {
		synchronized (this.statuses) {
			if (!this.statuses.isEmpty()) {
				// Copying and clearing under one lock means that a concurrent put lands either in
				// this batch or in the next, never in neither.
				HashMap<String, Status> copy = new HashMap<>(this.statuses);
				this.statuses.clear();
				return copy;
			} else {
				return null;
			}
		}
	}

	private Map<UUID, RequestStatus> collectRequestStatuses() {
		synchronized (this.requestStatuses) {
			if (!this.requestStatuses.isEmpty()) {
				HashMap<UUID, RequestStatus> copy = new HashMap<>(this.requestStatuses);
				this.requestStatuses.clear();
				return copy;
			} else {
				return null;
			}
		}
	}

	private ClientNotificationEvent[] collectEvents() {
		synchronized (this.notificationLock) {
			if (!this.pendingEvents.isEmpty()) {
				// Same copy-then-clear under the lock as for the statuses, so no event is dropped
				// or sent twice.
				ClientNotificationEvent[] events = this.pendingEvents.toArray(
						new ClientNotificationEvent[this.pendingEvents.size()]);
				this.pendingEvents.clear();
				return events;
			} else {
				return null;
			}
		}
	}

	private DataModelUpdate[] collectDataModelUpdates() {
		return this.dataModelGeneratorManager.getDataModelUpdates();
	}
}
