/*
 * Handles the keytab buttons of the Kerberos panel by moving the keytab file between the local
 * machine and the server. The supplied function turns each event into a KeytabAction. Upload picks
 * a local file, sends it through the file upload service, confirms it through
 * AdminAuthenticationServlet, and only then writes its name into the "keytab" entry of the section
 * model. Download and open ask the servlet for a file id and fetch the file synchronously to a
 * chosen or temporary location. The stored "keytab" name decides whether SELECT uploads or opens,
 * and it is the suggested name for downloaded files.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_log.Logger;
import ln.base_util.exception.NotSupportedException;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;

/**
 * Simple class which processes actions in the {@link KerberosAuthPanel}'s selection dialog.
 */
final class KeytabFileActionListener implements ActionListener {

  /**
   * The associated {@link DPSectionModel}.
   */
  private final DPSectionModel dpSectionModel;

  /**
   * The detail panel context for the message dialogs and access to the user interface.
   */
  private final DetailPanelContext<?> detailPanelContext;

  /**
   * A function which defines which action shall be triggered.
   */
  private final Function<ActionEvent, KerberosAuthPanel.KeytabAction> actionFunction;

  /**
   * Constructor.
   */
  KeytabFileActionListener(
      DPSectionModel dpSectionModel,
      DetailPanelContext<?> detailPanelContext,
      Function<ActionEvent, KerberosAuthPanel.KeytabAction> actionFunction) {
    this.dpSectionModel = dpSectionModel;
    this.detailPanelContext = detailPanelContext;
    this.actionFunction = actionFunction;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // A KeytabAction that no case handles does nothing, and a null action makes the enum switch
    // throw NullPointerException.
    KerberosAuthPanel.KeytabAction action = actionFunction.apply(event);
    switch (action) {
      case SELECT:
        // SELECT uploads when no keytab name is recorded yet; otherwise it opens the file already
        // stored on the server.
        if (getKeytabPath() == null) {
          uploadKeytabFile(UIText.DE("Keytab-Datei laden"));
        } else {
          openKeytabFile();
        }
        break;
      case REPLACE:
        uploadKeytabFile(UIText.DE("Keytab-Datei ersetzen"));
        break;
      case DOWNLOAD:
        downloadKeytabFile();
        break;
    }
  }

  /**
   * Allows to upload a keytab file to the server. If this was successful, the dp section model will
   * be filled with the files name.
   *
   * @param title the title of the file chooser
   */
  private void uploadKeytabFile(@NotNull Data<?> title) {
    // The assert takes effect only when assertions are enabled; otherwise a null context fails at
    // the next line with NullPointerException.
    assert detailPanelContext != null;
    XFrame mainWindow = detailPanelContext.getUiContainer().getXWindow();
    var keytabExtension = "tab";
    File localKeytabFile =
        LisaFileSupport.displayOpenFileChooser(
            new String[] {keytabExtension}, -1, title, mainWindow);
    // A null file means the user cancelled the chooser, so nothing is uploaded.
    if (localKeytabFile != null) {
      var path = localKeytabFile.toPath();

      var context =
          new FileTransmissionContext(
              path, FileTransmissionType.Upload, FileContextType.KerberosKeytab);
      var uploadId = getSarahAccessBridge().getFileUploadService().upload(context, detailPanelContext);

      // A null upload id stops the method before the servlet is called, so the model keeps its
      // previous keytab name.
      if (uploadId == null) {
        return;
      }

      try {
        AdminAuthenticationServlet adminAuthenticationServlet =
            ServletAccess.get(AdminAuthenticationServlet.class);
        // The server is asked to take over the uploaded file by its id. The success message and
        // the model update come after this call, so a ServerAccessException leaves the model
        // unchanged.
        adminAuthenticationServlet.executeUploadFile(uploadId);
        LNOptionPane.showInformationMessage(
            getUiContainer(),
            title,
            UIText.DE("Die Keytab-Datei wurde erfolgreich geladen!"));
        // Only the file name is stored, without the local directory. That name is what
        // getKeytabPath later returns.
        dpSectionModel.set("keytab", localKeytabFile.getName());
      } catch (ServerAccessException e) {
        ServerAccessUIUtil.showErrorMessage(detailPanelContext, e);
      }
    }
  }

  /**
   * Null-safe access to the {@link UIContainer} of the detail panel context.
   *
   * @return The {@link UIContainer} or <code>null</code>.
   */
  @SuppressWarnings("all")
  private UIContainer getUiContainer() {
    return detailPanelContext == null ? null : detailPanelContext.getUiContainer();
  }

  /**
   * Allows to download a previously uploaded keytab file from the server. The user selects the
   * target location in a save dialog.
   */
  private void downloadKeytabFile() {
    assert detailPanelContext != null;
    // The stored keytab name is offered as the default target name in the save dialog.
    var targetFile =
        LisaFileSupport.displaySaveFileChooser(
            getKeytabPath(),
            new String[] {"tab"},
            0,
            UIText.DE("Datei herunterladen"),
            detailPanelContext.getUiContainer().getXWindow());
    if (targetFile != null) {
      try {
        AdminAuthenticationServlet adminAuthServletAccess =
            ServletAccess.get(AdminAuthenticationServlet.class);
        // The servlet call takes no argument and returns the id of the keytab file held on the
        // server, which the download service then fetches.
        var fileId = adminAuthServletAccess.executeDownloadFile();

        getSarahAccessBridge()
            .getFileDownloadService()
            .downloadFromServerSynchronously(detailPanelContext, fileId, targetFile, false);
        LNOptionPane.showInformationMessage(
            getUiContainer(),
            UIText.DE("Datei herunterladen"),
            UIText.textDE("Die Datei '%1' wurde erfolgreich gespeichert!")
                .param("%1", Text.safeValueOf(targetFile.getName()))
                .build());
      } catch (ServerAccessException e) {
        ServerAccessUIUtil.showErrorMessage(detailPanelContext, e);
      } catch (IOException e) {
        // A local write failure is logged and then shown in an exception dialog that names the
        // target file.
        Logger.fatal(e);
        LNExceptionDialogCreator.newDialog(detailPanelContext)
            .withTitle(Text.NIL)
            .withMessage(
                UITextBlock.textDE("Die Datei '%1' konnte nicht gespeichert werden!")
                    .param("%1", Text.safeValueOf(targetFile.getName()))
                    .build())
            .withThrowable(e)
            .show();
      }
    }
  }

  /**
   * Downloads the file which is already uploaded on the server to a temporary file, and opens
   * that file locally.
   */
  private void openKeytabFile() {
    try {
      AdminAuthenticationServlet adminAuthServletServletAccess =
          ServletAccess.get(AdminAuthenticationServlet.class);
      var fileId = adminAuthServletServletAccess.executeDownloadFile();

      // The temporary file is created under the stored keytab name. deleteOnExit removes it when
      // the JVM exits, since it is only needed while it is open.
      TempFile tempFile = new DefaultTempFile(getKeytabPath());
      tempFile.create();
      if (tempFile.getFile() != null) {
        tempFile.getFile().deleteOnExit();
      }
      getSarahAccessBridge()
          .getFileDownloadService()
          .downloadFromServerSynchronously(detailPanelContext, fileId, tempFile.getFile(), false);
      try {
        // The file is opened through the system shell with whatever application the platform
        // associates with it. A FileExecutionException shows the no-application message only when
        // its cause is an IOException; any other cause produces no message.
        PlatformUtil.getInstance().execViaShell(tempFile.getFile());
      } catch (FileExecutionException e) {
        if (e.getCause() instanceof IOException) {
          LNOptionPane.showErrorMessage(
              getUiContainer(),
              UIText.DE("Keytab-Datei öffnen"),
              UIText.DE(
                  "Für die Keytab-Datei ist keine Applikation zum Öffnen im System hinterlegt!"));
        }
      }
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(detailPanelContext, e);
    } catch (IOException | NotSupportedException e) {
      // A failure to create, write or open the temporary file is only logged, with no dialog.
      Logger.fatal(e);
    }
  }

  /**
   * @return the current keytab path which is stored in the model.
   */
  private String getKeytabPath() {
    // Returns null until an upload has stored a name, which actionPerformed treats as no keytab
    // yet.
    return (String) dpSectionModel.get("keytab");
  }

  /**
   * @return the SarahAccessBridge instance, obtained in a privileged block.
   */
  private static SarahAccessBridge getSarahAccessBridge() {
    // The bridge is obtained inside AccessController.doPrivileged, so its lookup runs with this
    // code's own permissions rather than those of its callers.
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }
}
