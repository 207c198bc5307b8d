/*
 * Runs servlet requests for one session and tracks them so they can be aborted. executeServlet
 * resolves the servlet by class key and checks the session type. It then records the request id in
 * a thread-local and in two maps linking request id and worker thread, delegates to the access
 * manager, and removes all of these in a finally block. abortServletRequest marks an id as aborted
 * and keeps cancelling the worker's transaction while the request runs and the mark stays; servlet
 * code polls isCurrentRequestAborted. The aborted set and the thread-local are static, while the
 * maps and the abortable set belong to each instance.
 */
package com.calnolio.sarah.server.communication.framework.servlet;

import com.calnolio.sarah.server.communication.framework.internal.AccessObjectManager;
import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.ThreadUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.TimeoutException;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

public class ServletManager {

	/**
	 * maps request UUIDs to the servlet threads that execute the request
	 */
	private final Map<UUID, Thread> threadsByRequest = new ConcurrentHashMap<>();

	/**
	 * maps servlet threads to their respective request UUIDs
	 */
	private final Map<Thread, UUID> requestsByThread = new ConcurrentHashMap<>();

	/**
	 * holds the request UUID for the current thread
	 */
	private static final ThreadLocal<UUID> currentRequestId = new ThreadLocal<>();

	/**
	 * Static, so a mark added through one manager is seen by isCurrentRequestAborted on any thread
	 * whose current request has that id.
	 */
	private static final Set<UUID> abortedRequests = ConcurrentHashMap.newKeySet();

	private final Set<UUID> abortableRequests = ConcurrentHashMap.newKeySet();

	private final AccessObjectManager<ServerServlet, ServletsProviderService> accessManager;
	/**
	 * Guards the access manager calls for creation, status and destroy; the request itself is
	 * executed outside this lock.
	 */
	private final Object lock = new Object();
	private Session session;

	private final AtomicLong servletCallCount;

	public long getServletCallCount() {
		return servletCallCount.get();
	}

	public ServletManager(Session session) {
		this.accessManager = new AccessObjectManager<>(session, ServletsProviderService.class);
		this.session = session;
		this.servletCallCount = new AtomicLong(0);
	}

	public Object executeServlet(@NotNull AccessRequest request, @NotNull RESTAccessContext context)
		throws ServerAccessException, TimeoutException {
		// Counted before servlet lookup, so requests that then fail on lookup or session type are
		// counted as well.
		this.servletCallCount.getAndAdd(1);

		ServerServlet servlet = getOrCreateServlet(request.getClassKey());
		checkSessionType(servlet);

		UUID requestId = request.getRequestID();
		if (request.isAbortable()) {
			this.abortableRequests.add(requestId);
		}
		// Lets the static isCurrentRequestAborted find this request from the worker thread without
		// a reference to the manager.
		currentRequestId.set(requestId);

		Thread currentWorkerThread = Thread.currentThread();
		threadsByRequest.put(requestId, currentWorkerThread);
		requestsByThread.put(currentWorkerThread, requestId);

		try {
			return accessManager.executeRequest(request, servlet, context);
		} finally {
			currentRequestId.remove();
			abortedRequests.remove(requestId);
			abortableRequests.remove(requestId);
			threadsByRequest.remove(requestId);
			requestsByThread.remove(currentWorkerThread);
		}
	}

	/**
	 * Empty when the given thread is not executing a request of this manager.
	 */
	public Optional<UUID> getUuidForTransaction(Thread currentThread) {
		return Optional.ofNullable(requestsByThread.get(currentThread));
	}

	public static boolean isCurrentRequestAborted() {
		return Optional.ofNullable(currentRequestId.get())
			.map(abortedRequests::contains)
			.orElse(false);
	}

	/**
	 * Clears the abort mark of the current thread's request only, so the servlet can go on; an
	 * abortServletRequest loop for that id stops at its next check.
	 */
	public static void resetAbortState() {
		synchronized (abortedRequests) {
			Optional.ofNullable(currentRequestId.get())
				.ifPresent(abortedRequests::remove);
		}
	}

	public void abortServletRequest(UUID requestId, TransactionCancelCause cancelCause) {
		abortedRequests.add(requestId);
		Thread servletThread;
		// Repeats until the request finishes or its abort mark is cleared. Each pass takes the
		// thread's transaction from Transaction, or else from the thread's DatabaseAccess, cancels
		// it and sleeps 100 ms, so the caller blocks meanwhile.
		while ((servletThread = threadsByRequest.get(requestId)) != null && abortedRequests.contains(requestId)) {
			Transaction txn = Transaction.getTransaction(servletThread);
			if (txn == null) {
				txn = DatabaseAccess.get(servletThread).map(DatabaseAccess::getTxn)
					.orElse(null);
			}
			if (txn != null) {
				// The message is fixed German UI text; cancelCause passes on the caller's reason.
				txn.cancelTransaction((Data)UIText.DE("Die Aktion wurde durch den Benutzer abgebrochen."), cancelCause);
			}
			ThreadUtil.sleep(100);
		}
	}

	public void resetAutoAbortTime(UUID requestId, int autoAbortTime) {
		accessManager.resetAutoAbortTime(requestId, autoAbortTime);
	}

	public String getStatus() {
		synchronized (lock) {
			return accessManager.getStatus();
		}
	}

	public void destroy() {
		synchronized (lock) {
			accessManager.destroy();
		}
	}

	public ServerServlet getOrCreateServlet(int servletKey) {
		synchronized (lock) {
			return accessManager.getOrCreateAccess(servletKey);
		}
	}

	/**
	 * True only when the calling thread is executing a request of this manager that was flagged
	 * abortable.
	 */
	public boolean isAbortableRequest() {
		return getUuidForTransaction(Thread.currentThread())
			.map(abortableRequests::contains)
			.orElse(false);
	}

	private void checkSessionType(@NotNull ServerServlet servlet) throws ServerAccessException {
		// An LNSASessionRequiredServlet used under any other session type is refused before the
		// request is registered or executed.
		if (servlet instanceof LNSASessionRequiredServlet && !(session instanceof LNSASession)) {
			throw new ServerAccessException((Data)Text.valueOf(String.format(
				"Access to servlet '%s' requires session of type '%s'!",
				servlet.getClass(),
				LNSASession.class.getName())));
		}
	}
}
