/*
 * Downloads the program resources listed by the updater by handing the updater's descriptor to
 * ProgramResourceDownloader. downloadFiles first feeds the total byte count to the duration
 * prediction. It then passes a ResourceDownloadListener, which implements both the downloader's
 * StatusListener and ProgressAccess. That listener prints console messages, turns byte counts into
 * Status updates through DownloadProgressListener, and checks for user aborts whenever bytes are
 * skipped. Any exception in the download call rolls the update back; aborts surface as
 * UserAbortedException and other errors as JobExecutionException.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.HTTPProgressListener;
import com.calnolio.lnswmgr_update.InstallationContext;
import com.calnolio.lnswmgr_update.ProgramResourceDownloader;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramResource;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.update.DurationPredictionManager;

import java.net.URL;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * Downloads program resources from a download server.
 *
 */
public final class OnlineUpdateProgramFilesTask extends AbstractOnlineUpdateTask
{
	private OnlineUpdateProgramFilesTask(final HTTPHost httpHost,
			@NotNull final ProxyConfig config,
			final Updater updater,
			final UserAbortController abortController,
			final StatusListener statusListener)
	{
		super(httpHost, config, updater, abortController, statusListener);
	}

	public static void run(final HTTPHost httpHost,
			@NotNull final ProxyConfig config,
			final Updater updater,
			final UserAbortController abortController,
			final StatusListener statusListener)
			throws JobExecutionException, UserAbortedException
	{
		new OnlineUpdateProgramFilesTask(httpHost, config, updater, abortController,
				statusListener).downloadFiles();
	}

	private void downloadFiles() throws JobExecutionException, UserAbortedException
	{
		final Set<ProgramResource> downloadResources = getUpdater().getProgramResourcesToDownload();
		// Sums the lengths of all resources to download, so three resources of 10, 20 and 30 bytes
		// give 60, which feeds the download duration prediction.
		final long numBytes = downloadResources.stream()
				.mapToLong(r -> r.length).sum();
		DurationPredictionManager.getInstance().updatePrediction(DurationPredictionManager.Phase.DOWNLOAD,
				numBytes);
		ProgramDescriptor descriptor = this.getUpdater().getProgramDescriptor();
		final ResourceDownloadListener resourceListener = new ResourceDownloadListener(downloadResources);
		final InstallationContext installationContext = new InstallationContext();
		try
		{
			ProgramResourceDownloader.downloadProgramResourcesAndExecuteUpdate(
					installationContext,
					new URL(getHttpHost().getURL()),
					getProxyConfig().toProxySettings(),
					descriptor,
					resourceListener,
					false);
		}
		catch (UserAbortedException.UserAbortedRuntimeException e)
		{
			// Each catch rolls back before rethrowing, and the runtime abort raised from the
			// listener's skip is unwrapped into the checked exception.
			this.getUpdater().rollbackUpdate();
			throw e.getUserAbortedException();
		}
		catch (InterruptedException e)
		{
			this.getUpdater().rollbackUpdate();
			// An interrupted download is reported as a user abort rather than as a job failure.
			throw new UserAbortedException();
		}
		catch (Exception e)
		{
			this.getUpdater().rollbackUpdate();
			throw new JobExecutionException(e);
		}
	}

	/**
	 * Turns running byte counts into Status updates of the form current of total, where current
	 * includes bytes skipped earlier.
	 */
	private static class DownloadProgressListener extends HTTPProgressListener
	{
		private final long totalSize;
		private final StatusListener statusListener;
		private final Data statusText;
		/**
		 * The sum of skipped bytes is added to each reported count, so 300 skipped and 200
		 * downloaded shows as 500 of the total.
		 */
		private long baseOffset = 0l;
		DownloadProgressListener(final StatusListener statusListener, final int step,
				final long size, @NotNull final Data statusText)
		{
			super(statusListener, step);
			this.totalSize = size;
			this.statusListener = statusListener;
			this.statusText = statusText;
		}
		@Override
		public void progressMade(final long step, final long current)
		{
			// Without a listener, or with a negative count, nothing is reported.
			if (this.statusListener == null)
			{
				return;
			}
			if (current < 0)
			{
				return;
			}
			final long currentTotal = current + this.baseOffset;
			final Data currentText = UIText.textDE(
			"%1 von %2")
			.param("%1", Text.safeValueOf(
							FileUtil.toReadableFilesizeString(currentTotal)))
			.param("%2", Text.safeValueOf(FileUtil.toReadableFilesizeString(this.totalSize)))
			.build();
			this.statusListener.statusChanged(
					new Status(this.statusText, (int) currentTotal, (int) this.totalSize,
							currentText));
		}

		void skipBytes(final long bytesToSkip)
		{
			if (bytesToSkip < 0l)
			{
				return;
			}
			// Negative amounts are ignored above, so the offset only grows.
			this.baseOffset += bytesToSkip;
		}
	}

	/**
	 * Bridges the downloader's callbacks to the console, the progress listener and the abort
	 * check; started must be called before skip or update, since it creates the progress listener
	 * they use.
	 */
	private final class ResourceDownloadListener implements com.calnolio.lnswmgr_update.StatusListener, ProgressAccess
	{
		private DownloadProgressListener progressListener;
		private final int resourceCount;
		/**
		 * Running total of the bytes reported through update, passed on as the current count.
		 */
		private long bytesDone = 0;
		ResourceDownloadListener(final Set<ProgramResource> downloadResources)
		{
			// Only the count is kept, for the summary that finished prints.
			this.resourceCount = downloadResources.size();
		}
		@Override
		public void started(final long numBytes)
		{
			SarahConsole.getInstance().appendMessage(
					UITextBlock
							.textGlobal(
									"\n%1\n")
							.param("%1", UIText.textDE("Ressourcen werden vom Update-Server geladen: (%1)...")
									.param("%1", Text.safeValueOf(
											FileUtil.toReadableFilesizeString(numBytes)))
									.build())
							.build());

			// Sized from the byte count that the downloader announces, not from the resource
			// lengths summed in downloadFiles.
			this.progressListener = new DownloadProgressListener(
					OnlineUpdateProgramFilesTask.this.getStatusListener(), 1000, numBytes,
					UIText.DE("Ressourcen werden vom Update-Server geladen..."));
		}
		@Override
		public void skip(final long bytes)
		{
			this.progressListener.skipBytes(Long.valueOf(bytes).intValue());
			try
			{
				// skip cannot throw a checked exception, so an abort is rethrown as a runtime
				// exception, which downloadFiles catches and unwraps.
				OnlineUpdateProgramFilesTask.this.checkAborted();
			}
			catch (UserAbortedException e)
			{
				e.throwRuntimeException();
			}
		}
		@Override
		public void update(final long numBytes)
		{
			this.bytesDone += numBytes;
			this.progressListener.progressMade(numBytes, this.bytesDone);
		}
		@Override
		public void finished()
		{
			SarahConsole.getInstance().appendMessage(TextBlock.valueOf("\n"));
			SarahConsole.getInstance().appendMessage(
					UITextBlock
							.textGlobal(
									"%1\n")
							.param("%1", UIText.textDE("Es wurden %1 Ressourcen geladen.")
									.param("%1", this.resourceCount)
									.build())
							.build());
			SarahConsole.getInstance().appendMessage(TextBlock.valueOf("\n"));
		}
		@Override
		public void setProgressStep(@NotNull final ProgressStep step)
		{
			// Nothing to do
		}
		@Override
		public com.calnolio.lnswmgr_update.StatusListener getDownloadStatusListener()
		{
			// The downloader's status callbacks therefore land on this same object.
			return this;
		}
	}

}
