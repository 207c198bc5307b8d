/*
 * Lets an administrator update the server software from the admin client. The license must be
 * activated and a refresh must not reject it before a dialog picks the version and host. An
 * UpdateTask then runs under a please-wait dialog: it downloads the program descriptor, uploads
 * it, asks the server which resources it still needs, downloads only those, uploads them, and
 * finally triggers the prepared update. Status reaches the dialog through one forwarder, which
 * receives server statuses under a fixed key while the dialog is open and is also fed by the task
 * and the ResourceDownloadTracker. The client exits only after a successful, unaborted run.
 */
package com.calnolio.sarah.admin.update;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitStatusForwarder;
import com.calnolio.lnswmgr_update.InstallationContext;
import com.calnolio.lnswmgr_update.ProgramResourceDownloader;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramResource;
import com.calnolio.sarah.admin.SarahAdminClientConfig;
import com.calnolio.sarah.admin.license.ActivationDialogs;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.file.FileUploadService;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class UpdateByAdministratorUserAction extends ClientUserAction {

  public UpdateByAdministratorUserAction(UIContext uiContext) {
    super(uiContext, UIText.DE("CalnoLio.Financial OLAP Server via CalnoLio.Server Administrator aktualisieren"));
  }

  @Override
  protected void doExecute(ActionEvent event) {

    // Any state other than ACTIVATED stops here with an explanatory text, before any dialog or
    // network work is started.
    final var licensingState = getSarahAccess().getVirtualSocket().readLicensingState();
    if (licensingState != LicensingState.ACTIVATED) {
      LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Software-Update"),
          LicensingState.getNoUpdateText(licensingState));
      return;
    }

    // A one-element array lets the callback lambda store the refreshed state. If the callback
    // never runs, the slot stays null, and the check below lets the update continue.
    final var state = new LicensingState[1];
    ActivationDialogs.refreshLicense(getUIContext(), (licensingState1, license1) -> {
      state[0] = licensingState1;
    }, false);
    //Only abort the update if the update was explicitly rejected. This is
    //the case only if the state is not null and not ACTIVATED.
    if(state[0] != null && state[0] != LicensingState.ACTIVATED) {
      return;
    }

    var swUpdatePolicy = SarahAccessBridge.getInstance().getLicense().getSwUpdatePolicy();
    // The result carries the chosen UpdateInfo and a config editor holding the HTTP host to
    // download from.
    var result = ChooseUpdateVersionDialogCreator.show(getUIContext(), PlatformUtil.getInstance().currentBrowserSettings(), swUpdatePolicy);
    // A canceled dialog, a missing update or a missing host all end the action silently.
    if (!result.wasDialogCanceled() && result.getUpdateInfo() != null && result.getConfigEditor().getHTTPHost() != null) {
      var please = new PleaseWaitStatusForwarder();
      // The same controller goes to the please-wait dialog and to the task, which polls it at each
      // checkUserAborted call.
      UserAbortController abortController = new UserAbortController(true);

      var updateTask = new UpdateTask(getUIContext(), please, result.getConfigEditor().getHTTPHost(), result.getUpdateInfo(), abortController);

      // Registered before the dialog opens, so server statuses under this key reach it. The
      // finally block removes the listener even if the dialog throws.
      getSarahAccess().addStatusListener("UPDATE_SERVER_TASK", please);
      try {
        new PleaseWaitBuilder().setUiContext(getUIContext()).setMessage(UIText.DE("Update via CalnoLio.Server Administrator")).setUserAbortController(abortController)
            .setTask(updateTask).setStatusForwarder(please).buildAndShow();
      }
      finally {
        getSarahAccess().removeStatusListener("UPDATE_SERVER_TASK", please);
      }

      //System exit only when update is complete, not aborted:
      if (!abortController.isPleaseAbort() && updateTask.isSucceeded()) {
        Application.systemExitOK();
      }
    }
  }

  /**
   * The percentage is rounded from a double ratio; for example, 512 of 2048 bytes gives 25.
   */
  private static int toPercent(long downloadedLength, long totalLength) {
    return (int) Math.round(100.0 * downloadedLength / totalLength);
  }

  /**
   * Errors from the abort request are shown to the user instead of being thrown, so the caller's
   * remaining cleanup still runs.
   */
  private static void abortServerUpdate(UIContext uiContext) {
    try {
      ServletAccess.get(AdminSessionPlainServlet.class).executeAbortUpdate();
    }
    catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(uiContext, e);
    }
  }

  private static SarahAccessBridge getSarahAccess() {
    // The bridge singleton is fetched inside a privileged action.
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }

  /**
   * Serves as both the downloader's status listener and its progress access. Only update and
   * finished do any work; the other callbacks are deliberately empty.
   */
  private static final class ResourceDownloadTracker implements com.calnolio.lnswmgr_update.StatusListener, ProgressAccess {

    private final long totalLength;
    private long downloadedLength = 0;
    @NotNull
    private final StatusListener statusListener;

    private ResourceDownloadTracker(@NotNull StatusListener statusListener, Set<ProgramResource> requiredResources) {
      this.statusListener = statusListener;
      // The sum of the lengths of the resources the server asked for. It is the denominator for
      // the download percentage and also for the upload percentage in uploadResources.
      totalLength = requiredResources.stream().mapToLong(it -> it.length).sum();
    }

    @Override
    public void started(long contentLength) {
    }

    @Override
    public void skip(long bytes) {
    }

    @Override
    public void update(long bytes) {
      // Each call adds a chunk size to a running total, so the reported percentage grows with
      // every chunk received.
      downloadedLength += bytes;
      reportProgress();
    }

    @Override
    public void finished() {
      // Completion is signaled by a status holding only a code, with no text or percentage.
      statusListener.statusChanged(new Status((byte) 2));
    }

    /**
     * Each report carries both a percentage and a readable "x of y" size text, so the dialog shows
     * bytes as well as progress.
     */
    private void reportProgress() {
      statusListener.statusChanged(new Status(UIText.DE("Benötigte Ressourcen werden heruntergeladen..."),
          toPercent(downloadedLength, totalLength), 100,
          UIText
              .textDE("%1 von %2")
              .param("%1", Text.safeValueOf(FileUtil.toReadableFilesizeString(downloadedLength)))
              .param("%2", Text.safeValueOf(FileUtil.toReadableFilesizeString(totalLength))).build()));
    }

    @Override
    public void setProgressStep(@NotNull ProgressStep step) {
    }

    /**
     * Returns the tracker itself, because it already implements the downloader's listener
     * interface.
     */
    public com.calnolio.lnswmgr_update.StatusListener getDownloadStatusListener() {
      return this;
    }
  }

  private static final class UpdateTask implements Runnable {

    private final UIContext context;
    private final StatusListener statusListener;
    private final UserAbortController abortController;
    private final HTTPHost httpHost;
    private final UpdateInfo updateInfo;
    /**
     * Set only after executePreparedUpdate returns without throwing. doExecute reads it once the
     * please-wait dialog has closed.
     */
    private boolean succeeded;

    private UpdateTask(UIContext context, StatusListener statusListener, HTTPHost httpHost, UpdateInfo updateInfo, UserAbortController abortController) {
      this.context = context;
      this.httpHost = httpHost;
      this.updateInfo = updateInfo;
      this.statusListener = statusListener;
      this.abortController = abortController;
    }

    @Override
    @SneakyThrows
    public void run() {
      // Declared outside the try block so the finally block can delete the file whichever branch
      // ends the run.
      TempFile programDescriptorFile = null;
      try {
        var fileUploadService = getSarahAccess().getFileUploadService();
        // The host URL is the base against which the descriptor URL from UpdateInfo is resolved;
        // resource downloads use it as well.
        final var url = new URL(httpHost.getURL());
        final var settings = SarahAdminClientConfig.getInstance().getWebProxyConfig().toProxySettings();
        programDescriptorFile = downloadProgramDescriptor(url, settings);
        final var programDescriptor = readProgramDescriptor(programDescriptorFile);

        // The descriptor must be on the server before startUpdate, because that call passes the
        // server-side path of the uploaded file.
        final var programDescriptorFileServerPath = uploadProgramDescriptor(fileUploadService, programDescriptorFile);

        // A pending abort throws UserAbortedException here, which the catch below turns into a
        // server-side abort.
        abortController.checkUserAborted();

        // The server answers with the relative paths of the resources it still needs for this
        // update.
        final var requiredResources = startUpdate(programDescriptorFileServerPath);

        abortController.checkUserAborted();

        // The tracker is built only after the server's answer, so its total counts just the
        // required resources.
        final var trackerSink = createProgressTracker(programDescriptor, requiredResources);

        final var downloadedResources = downloadResources(programDescriptor, requiredResources, trackerSink, url, settings);
        // All downloads finish before any upload starts. The returned text becomes the first line
        // of the success message.
        final var resultTextKey = uploadResources(fileUploadService, trackerSink, downloadedResources);

        abortController.checkUserAborted();

        // The message is shown before executePreparedUpdate and tells the user the update
        // continues once the dialog is closed.
        LNOptionPane.showInformationMessage(context.getXWindow(), UIText.DE("Software-Update via CalnoLio.Server Administrator"), UITextBlock
            .textGlobal("%1\n%2")
            .param("%1", resultTextKey)
            .param("%2", UITextBlock
                .DE("Das Software-Update wurde erfolgreich zum Server übertragen und wird fortgesetzt, wenn Sie diesen Dialog schließen.\n" +
                    "Bitte starten Sie den Dienst nicht neu. Ein vorzeitiges Beenden des Diensts kann den Start beeinträchtigen. Warten Sie die angegebene Zeit ab," +
                    " bevor Sie den CalnoLio.Server Administrator erneut starten."))
            .build());
        ServletAccess.get(AdminSessionPlainServlet.class).executePreparedUpdate();
        succeeded = true;

      }
      catch (InterruptedException | IOException e) {
        LNExceptionDialogCreator
            .newDialog(context)
            .withTitle(UIText.DE("Software-Update via CalnoLio.Server Administrator"))
            .withMessage(UIText.DE("Das Software-Update konnte nicht durchgeführt werden!"))
            .withThrowable(e)
            .show();
        abortServerUpdate(context);
      }
      catch (ServerAccessException e) {
        ServerAccessUIUtil.showErrorMessage(context, e);
      }
      catch (UserAbortedException.UserAbortedRuntimeException
          | UserAbortedException e) {
        abortServerUpdate(context);
      }
      finally {
        // Runs for every outcome, so the local descriptor copy is removed once it has been
        // created.
        if (programDescriptorFile != null) {
          programDescriptorFile.delete();
        }
      }
    }

    @SneakyThrows
    private Data uploadResources(FileUploadService fileUploadService, ResourceDownloadTracker trackerSink, Map<ProgramResource, FilePath> downloadedResources) throws IOException, UserAbortedException, ServerAccessException {
      // Keys are resource relative paths as strings; values are the file names the server returned
      // for each upload.
      Map<String, String> serverFileNames = new HashMap<>();
      long uploadedSize = 0;
      for (Map.Entry<ProgramResource, FilePath> downloadedResource : downloadedResources.entrySet()) {
        // The percentage counts only files already uploaded, so the first file always reports 0.
        statusListener.statusChanged(
            new Status(UIText.DE("Übertrage Ressourcen zum Server..."), toPercent(uploadedSize, trackerSink.totalLength), 100,
                UIText.textDE("Die Datei '%1' wird zum Server übertragen.")
                    .param("%1", Text.safeValueOf(downloadedResource.getKey().relativePath.toString())).build()));

        final var serverFileName = fileUploadService.upload(new FileTransmissionContext(JdkFileBridge.toJdkPath(downloadedResource.getValue()),
            FileTransmissionType.Upload,
            FileContextType.UpdateRessource), null);
        // A null server file name is treated as a failed upload and stops the loop with an I/O
        // error.
        if (serverFileName == null) {
          throw new LNIOException(UIText.DE("Die benötigten Ressourcen konnten nicht zum Server übertragen werden!"));
        }
        serverFileNames.put(downloadedResource.getKey().relativePath.toString(), serverFileName);
        uploadedSize += downloadedResource.getKey().length;

        // Checked after each file, so an abort takes effect between uploads rather than in the
        // middle of one.
        abortController.checkUserAborted();
      }

      // The server receives the full mapping at once, only after every file has been uploaded.
      return ServletAccess.get(AdminSessionPlainServlet.class).executeUpdate(serverFileNames);
    }

    boolean isSucceeded() {
      return succeeded;
    }

    private Map<ProgramResource, FilePath> downloadResources(ProgramDescriptor programDescriptor, Set<String> requiredResources, ResourceDownloadTracker trackerSink,
        URL url, ProxySettings settings) throws IOException, InterruptedException {
      final ConcurrentHashMap<ProgramResource, FilePath> downloadedResources = new ConcurrentHashMap<>();
      ProgramResourceDownloader.downloadProgramResources(
          new InstallationContext(), url, settings,
          r -> requiredResources.contains(r.relativePath.toString()),
          (r, p) -> {
            downloadedResources.put(r, p);
            try {
              abortController.checkUserAborted();
            }
            catch (UserAbortedException e) {
              //unwrap - accept:
              e.throwRuntimeException();
            }
          },
          programDescriptor,
          trackerSink, true);
      return downloadedResources;
    }

    @NotNull
    private ResourceDownloadTracker createProgressTracker(ProgramDescriptor programDescriptor, Set<String> requiredResources) {
      // Keeps only the descriptor entries whose relative path the server requested; their lengths
      // feed the tracker total.
      final var requiredResourcesSet = programDescriptor.programResources
          .filter(it -> requiredResources.contains(it.relativePath.toString()))
          .collect(Collectors.toSet());
      return new ResourceDownloadTracker(statusListener, requiredResourcesSet);
    }

    private Set<String> startUpdate(String programDescriptorFileServerPath) throws ServerAccessException {
      // The server's list is copied into an insertion-ordered set wrapped for synchronized access;
      // the download filter only performs lookups on it.
      return Collections
          .synchronizedSet(new LinkedHashSet<>(ServletAccess.get(AdminSessionPlainServlet.class)
              .executeStartUpdateByAdministrator(updateInfo, programDescriptorFileServerPath)));
    }

    @SneakyThrows
    private String uploadProgramDescriptor(FileUploadService fileUploadService, TempFile programDescriptorFile) throws LNIOException {
      statusListener
          .statusChanged(new Status(UIText.textDE("Übertrage Datei '%1' zum Server...").param("%1", Text.safeValueOf(updateInfo.getProgramDescriptorFileName())).build(),
              null));
      final String programDescriptorFileServerPath = fileUploadService
          .upload(new FileTransmissionContext(programDescriptorFile.getFile().toPath(), FileTransmissionType.Upload, FileContextType.UpdateRessource),
              null);
      if (programDescriptorFileServerPath == null) {
        throw new LNIOException(UIText.DE("Die benötigten Ressourcen konnten nicht zum Server übertragen werden!"));
      }
      return programDescriptorFileServerPath;
    }

    private ProgramDescriptor readProgramDescriptor(TempFile programDescriptorFile) throws IOException {
      // The descriptor is parsed from a read tunnel over the temp file, using the program's
      // resource verifier lookup.
      final RRandomAccessByteTunnel tunnel = FileTunnels.read(JdkFileBridge.toYdkFilePath(programDescriptorFile.getFile().toURI()));
      return ProgramDescriptor.read(programDescriptorFile.getName(), ProgramPaths.get().resourceVerifierLookup(), tunnel);
    }

    private TempFile downloadProgramDescriptor(URL url, ProxySettings settings) throws IOException, InterruptedException {
      // The temp file takes the descriptor's file name, and that name is passed again when the
      // descriptor is read.
      TempFile programDescriptorFile = new DefaultTempFile(updateInfo.getProgramDescriptorFileName());
      programDescriptorFile.create();
      final com.calnolio.file.FilePath programDescriptorFilePath = programDescriptorFile.getFilePath();
      ProgramResourceDownloader.downloadFile(new URL(url, updateInfo.getUrl()), false, settings, programDescriptorFilePath, null);
      return programDescriptorFile;
    }
  }

}
