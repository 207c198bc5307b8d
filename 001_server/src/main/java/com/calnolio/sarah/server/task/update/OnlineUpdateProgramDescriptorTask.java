/*
 * Fetches the program descriptor for an UpdateInfo from the update host and hands its body to the
 * updater. The static run builds a task and calls downloadDescriptor. That method announces the
 * download on the console and the status listener, sends the no-cache GET built by buildRequest,
 * picks a file name and passes the response stream to the updater. Any failure rolls the update
 * back before it is rethrown.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.misc.SarahConsole;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * Downloads the program descriptor from a download server.
 *
 */
public class OnlineUpdateProgramDescriptorTask extends AbstractOnlineUpdateTask
{
	private final UpdateInfo info;
	private OnlineUpdateProgramDescriptorTask(
			final UpdateInfo info,
			final HTTPHost httpHost,
			@NotNull final ProxyConfig config,
			final Updater updater,
			final UserAbortController abortController,
			final StatusListener statusListener)
	{
		super(httpHost, config, updater, abortController, statusListener);
		this.info = info;
	}
	public static void run(final UpdateInfo info, final HTTPHost httpHost,
			@NotNull final ProxyConfig config, final Updater updater,
			final UserAbortController abortController, final StatusListener statusListener)
			throws JobExecutionException, UserAbortedException
	{
		new OnlineUpdateProgramDescriptorTask(info, httpHost, config, updater, abortController,
				statusListener).downloadDescriptor();
	}
	private void downloadDescriptor() throws JobExecutionException, UserAbortedException
	{
		final Data statusText = UIText.textDE(
				"Die Update-Informationen werden von '%1' geladen...")
				.param("%1", Text.safeValueOf(getHttpHost().toString()))
				.build();
		SarahConsole.getInstance().appendMessage(UITextBlock
				.textGlobal("%1\n")
				.param("%1", statusText)
				.build());
		reportStatus(statusText);

		try
		{
			// 1. Create request
			final Request request = buildRequest();
			// 2. Send
			final Response response;
			final UserAbortController abortController = getAbortController();
			// The abort controller wraps the asynchronous send so the wait can be interrupted;
			// without a controller the call blocks until the response arrives.
			if (abortController != null)
			{
				response = abortController.awaitInterruptible(
						request.send(),
						ClientException::requestFailed);
			}
			else
			{
				response = request.sendAndWait();
			}
			try (final Response resp = response)
			{
				if (resp.status().isError())
				{
					// An error status becomes a SocketIOException that carries the response body
					// as text; the generic catch below turns it into a JobExecutionException after
					// rollback.
					throw new SocketIOException((byte) 5,
							TextBlock.safeValueOf(resp.bodyAsString(
									StandardCharsets.UTF_8)));
				}
				// 1. Get filename to store the file with
				final Optional<String> headerValue = resp.httpHeader().firstValue(
								"Content-Disposition");
				final String fileName;
				// A header such as attachment; filename="prog.xml" yields prog.xml, because the
				// prefix is cut and every double quote removed; any other or missing header falls
				// back to the file name from the UpdateInfo.
				if (headerValue.isPresent() && headerValue.get().startsWith("attachment; filename="))
				{
					fileName = headerValue.get().substring(
							"attachment; filename=".length()).replaceAll("\"", "");
				}
				else
				{
					fileName = info.getProgramDescriptorFileName();
				}
				// 2. Process file into descriptor
				this.getUpdater().createProgramDescriptor(
						JdkIoBridge.asJdkInputStream(resp.body()),
						fileName);
			}
		}
		catch (UserAbortedException.UserAbortedRuntimeException e)
		{
			// This catch must stay before the generic one: after rolling back, it unwraps the
			// runtime abort into the checked UserAbortedException.
			this.getUpdater().rollbackUpdate();
			throw e.getUserAbortedException();
		}
		catch (Exception e)
		{
			this.getUpdater().rollbackUpdate();
			throw new JobExecutionException(e);
		}
	}

	private Request buildRequest() throws SocketIOException
	{
		assert this.info != null;
		String prefix = info.getUrl();
		// Appends /rest unless the URL already starts with it, so /updates/app becomes
		// /updates/app/rest while /rest/app is kept; URI.resolve then resolves the result against
		// the host URL.
		if (!prefix.startsWith("/rest"))
		{
			prefix = prefix + "/rest";
		}
		// getProxyConfig may throw SocketIOException here, and downloadDescriptor handles it like
		// any other failure.
		return Request.GET(
						URI.create(getHttpHost().getURL()).resolve(prefix))
				.connectTimeout(Timeouts.DEFAULT_TIMEOUT)
				.proxy(getProxyConfig().toProxySettings())
				.retryCallback(new OnlineUpdateTaskSocketIOExceptionHandler(this.getHttpHost()))
				.header("Pragma", "no-cache")
				.header("Cache-Control", "no-cache,no-store,no-transform");
	}
}
