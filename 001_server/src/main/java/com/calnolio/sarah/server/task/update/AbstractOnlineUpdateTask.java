/*
 * Holds the host, proxy configuration, updater, optional abort controller and optional status
 * listener that online update tasks share, all fixed at construction. Subclasses reach them
 * through getters, report progress with reportStatus and poll for aborts with checkAborted, each
 * of which does nothing when its collaborator is null. The nested retry callback decides, for each
 * failed request, whether to stop, ask the user or wait and retry.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.http.HttpStatus;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.server.misc.SarahConsole;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AbstractOnlineUpdateTask
{
	@NotNull
	private final ProxyConfig config;
	private final HTTPHost host;
	private final UserAbortController abortController;
	private final StatusListener statusListener;
	private final Updater updater;
	AbstractOnlineUpdateTask(final HTTPHost host, @NotNull final ProxyConfig config,
			final Updater updater, final UserAbortController abortController,
			final StatusListener statusListener)
	{
		this.config = config;
		this.host = host;
		this.abortController = abortController;
		this.statusListener = statusListener;
		this.updater = updater;
	}
	UserAbortController getAbortController()
	{
		return abortController;
	}
	protected HTTPHost getHttpHost()
	{
		return host;
	}
	/**
	 * Validates the configuration on every call and rewraps an IOException as SocketIOException,
	 * so callers only ever receive a configuration that passed validation.
	 */
	@NotNull ProxyConfig getProxyConfig() throws SocketIOException
	{
		try
		{
			config.validate();
		}
		catch (final IOException e)
		{
			throw new SocketIOException(e);
		}
		return config;
	}
	protected Updater getUpdater()
	{
		return updater;
	}
	StatusListener getStatusListener()
	{
		return statusListener;
	}
	void reportStatus(@NotNull final Data message)
	{
		if (statusListener != null)
		{
			statusListener.statusChanged(new Status(message, null));
		}
	}
	void checkAborted() throws UserAbortedException
	{
		try
		{
			if (abortController != null)
			{
				abortController.checkUserAborted();
			}
		}
		catch (UserAbortedException e)
		{
			throw asAborted(e);
		}
	}

	private static UserAbortedException asAborted(UserAbortedException exception)
	{
		return exception;
	}
	/**
	 * Certificate errors never retry, other client errors go to a dialog when the console frame
	 * exists, and everything else gets up to three timed retries.
	 */
	protected static class OnlineUpdateTaskSocketIOExceptionHandler implements Request.RetryCallback
	{
		private final HTTPHost host;
		OnlineUpdateTaskSocketIOExceptionHandler(final HTTPHost host)
		{
			this.host = host;
		}
		@Override
		public boolean askForRetry(@Nullable final HttpStatus status, @Nullable final ClientException exception, final int currentRetry)
		{
			if (exception != null)
			{
				// check, if the issue is a certification error
				if (exception.getReason() == ClientException.Reason.CERTIFICATE_ERROR)
				{
					// if that is the case, we never retry.
					return false;
				}
				// Without a frame there is no dialog owner, so a client error falls through to the
				// timed retries below.
				if (SarahConsole.getInstance().getSarahFrame() != null)
				{
					final XFrame parent = SarahConsole.getInstance().getSarahFrame().getXFrame();
					final boolean abortUpdate = LNExceptionDialogCreator.newDialog(null)
							.withOwner(parent)
							.withTitle(UIText.DE("Ressourcen downloaden"))
							.withMessage(UIText.DE("Es ist ein unerwarteter Netzwerkfehler aufgetreten!"))
							.withThrowable(SocketIOException.fromClientException(exception, this.host))
							.withType(2)
							.withCancelButtonText(UIText.DE("Update abbrechen"))
							.show();
					// Choosing the cancel button aborts the update, so a retry happens only when
					// the dialog was not cancelled.
					return !abortUpdate;
				}
			}
			// Retries numbered 1 to 3 sleep and then retry; from the fourth call on, the request
			// fails.
			if (currentRetry <= 3)
			{
				// wait for 2 seconds, then for 12 seconds, then for 22 seconds
				try
				{
					Thread.sleep(2000 + (currentRetry - 1) * 10_000);
				}
				catch (InterruptedException interruptedException)
				{
					// An interrupted wait is logged with the network error attached as suppressed,
					// and the method still returns true, so the request is retried.
					if (exception != null)
					{
						interruptedException.addSuppressed(exception);
					}
					Logger.fatal(interruptedException);
				}
				return true;
			}
			return false;
		}
	}
}
