/*
 * Lets a calling thread make a blocking servlet request that is actually carried out by a remote
 * executor through the actor stage. executeServletAccess posts dispatchServletCall to this actor;
 * its success or failure callback stores the outcome in a shared AtomicReference and opens a
 * one-shot latch. The caller waits on that latch, either directly or in polled slices on the Swing
 * event thread. It then unwraps the outcome and turns errors into ServerAccessException. Timeouts
 * go to the virtual socket, and then the request is sent again.
 */
package com.calnolio.sarah.client.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.async.Failure;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionController;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.shared.actor.legacyservletaccess.AccessRequestBeamable;
import com.calnolio.sarah.shared.actor.legacyservletaccess.LegacyServletExecutorApi;
import com.calnolio.sarah.shared.actor.legacyservletaccess.ServletResponseBeamable;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public class LegacyServletAccess extends Actor implements LegacyServletAccessActorApi {
	/**
	 * Length of each wait slice on the event thread; logSlowCall multiplies it by the slice count
	 * to report the elapsed seconds.
	 */
	private static final int POLL_INTERVAL_SECONDS = 5;
	
	/**
	 * Proxy to the servlet executor actor on the remote stage registered as "LNFOS", the same
	 * alias the client stage connection gives its remote stage.
	 */
	private final LegacyServletExecutorApi executorApi = LegacyServletExecutorApi.of(LegacyServletExecutorApi.ACTOR_ADDRESS.withRemoteStageAlias("LNFOS"));
	
	private final SarahConnectionController connectionController;
	
	public LegacyServletAccess(@NotNull SarahConnectionController connectionController) {
		super(ACTOR_ADDRESS, "LegacyServletAccess");
		this.connectionController = connectionController;
	}
	
	@Nullable
	public Object executeServletAccess(@NotNull AccessRequest request) throws ServerAccessException {
		// Refreshes this actor's avatar first, so that the request carries the current session ID,
		// UI language, model locale and user name.
		ClientStageApplicationComponent.setAvatar(this);
		// The request travels together with the current model locale key.
		AccessRequestBeamable beamable = new AccessRequestBeamable(request, ModelLocaleManager.getInstance().getKey());
		// Each callback writes one value and then releases the latch, so the caller reads this
		// reference only after the await has returned.
		AtomicReference<Object> propagate = new AtomicReference<>();
		CountDownLatch latch = new CountDownLatch(1);
		// The remote call is started from this actor's own context via postRunnable, not from the
		// waiting thread.
		postRunnable(() -> dispatchServletCall(beamable, res -> {
			propagate.set(res);
			latch.countDown();
		}, failure -> {
			// A failure is stored as a value rather than thrown, so it reaches the waiting thread
			// through the same reference as a success.
			propagate.set(new ServerAccessException(new IllegalStateException("Unexpected request failure: " + failure.message())));
			latch.countDown();
		}));
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				// on the Event-Dispatch-Thread wait in intervals, logging warnings and showing a please-wait dialog on connection problems
				awaitWithWarnings(latch, request);
			} else {
				latch.await();
			}
			Object response = unwrapResponse(propagate);
			// After the virtual socket handles a timeout, the whole request is sent again by
			// recursion; each further timeout adds a stack frame and a new latch.
			if (response instanceof TimeoutException) {
				TimeoutException timeoutException = (TimeoutException) response;
				SarahAccessBridge.getInstance().getVirtualSocket().handleTimeoutException(timeoutException);
				return executeServletAccess(request);
			} else if (response instanceof ServerAccessException) {
				throw (ServerAccessException) response;
			} else if (response instanceof Throwable) {
				throw new ServerAccessException((Throwable) response);
			}
			return response;
		} catch (ServerException | InterruptedException e) {
			throw new ServerAccessException(e);
		}
	}
	
	private void dispatchServletCall(@NotNull AccessRequestBeamable request, @NotNull final Consumer<ServletResponseBeamable> successCallback, @NotNull final Consumer<Failure> failureCallback) {
		// Does not wait here: the outcome reaches the caller only through the two callbacks once
		// the remote promise settles.
		executorApi
				.executeServlet(request)
				.thenDontWait(successCallback, failureCallback)
				.comment(LegacyServletAccess.class, "callServerServletEndpoint", LegacyServletAccess.class.getSimpleName() + ".java", 121);
	}

	private Object unwrapResponse(AtomicReference<Object> propagate) {
		Object response = propagate.get();
		// Successful results arrive wrapped and are unpacked; failure values and null pass through
		// unchanged.
		if (response instanceof ServletResponseBeamable) {
			response = ((ServletResponseBeamable) response).getResponse();
		}
		return response;
	}
	
	private void awaitWithWarnings(CountDownLatch latch, @NotNull AccessRequest request) throws ServerAccessException {
		try {
			int iteration = 0;
			// Wakes every five seconds until the latch opens, so the event thread can react to a
			// slow or stalled call.
			while (!latch.await(POLL_INTERVAL_SECONDS, TimeUnit.SECONDS)) {
				iteration++;
				boolean isConnectedToRemoteStage = ((ClientStageApplicationComponent) StageApplicationComponent.getInstance()).isConnectedToRemoteStage();
				logSlowCall(iteration, request, isConnectedToRemoteStage);
				// While the stage is connected and no retry dialog is showing, a slow call is only
				// logged.
				if (isConnectedToRemoteStage && !connectionController.isRetryDialogShowing()) {
					// Don't show PleaseWaitDialog for successful long actions
					continue;
				}
				// Blocks until the response arrives; handed to the please-wait dialog so that it
				// stays up exactly until the latch opens.
				final Runnable pleaseWaitRunnable = () -> {
					try {
						latch.await();
					} catch (InterruptedException e) {
						Logger.fatal(e);
					}
				};
				Logger.warning(
						UITextBlock.textGlobal("WARNING Connection problems, while executing servlet call. Current servlet key: %1 Method key: %2. Connection to remote stage available: %3")
								.param("%1", Text.safeValueOf(request.getClassKey()+""))
								.param("%2", Text.safeValueOf(request.getMethodKey()+""))
								.param("%3", Text.safeValueOf(isConnectedToRemoteStage ? "yes" : "no")).build()
				);

				PleaseWaitFactory.showIfNecessary(UIController.getInstance().getCurrentUIContainer().getUIContext(), UIText.NIL, pleaseWaitRunnable);
			}
		} catch (InterruptedException e) {
			throw new ServerAccessException(e);
		}
	}
	
	private void logSlowCall(int iteration, @NotNull AccessRequest request, boolean isConnectedToRemoteStage) {
		// Logs only in the 3rd and 12th slices, that is, after 15 and 60 seconds.
		boolean log = iteration == 3 || iteration == 12;
		if (log) {
			String message =
					"WARNING Servlet call executed from UI thread is taking longer than " + POLL_INTERVAL_SECONDS * iteration + "s. Current servlet key: %1 Method key: %2. Connection alive: %3";
			Logger.warning(UITextBlock.textGlobal(message)
					.param("%1", Text.safeValueOf(request.getClassKey()+""))
					.param("%2", Text.safeValueOf(request.getMethodKey()+""))
					.param("%3", Text.safeValueOf(isConnectedToRemoteStage+"")).build()
			);
		}
	}
}
