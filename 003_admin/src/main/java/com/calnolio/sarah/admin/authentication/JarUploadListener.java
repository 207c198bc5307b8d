package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.datamodel.JAASCustomUploadContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.function.Predicate;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

/**
 * Uploads the JAR file of a custom JAAS login module the user chooses and puts it, with its checksum and upload
 * key, into the section model, which stores it on commit.
 */
final class JarUploadListener implements ActionListener {

  private static final String FILE_KEY = "customerAuthenticationProgramFile";

  private final DPSectionModel dpSectionModel;
  private final DetailPanelContext<?> detailPanelContext;

  /**
   * Tells which action events are to start an upload.
   */
  private final Predicate<ActionEvent> eventFilter;

  JarUploadListener(DPSectionModel dpSectionModel, DetailPanelContext<?> detailPanelContext, Predicate<ActionEvent> eventFilter) {
    this.dpSectionModel = dpSectionModel;
    this.detailPanelContext = detailPanelContext;
    this.eventFilter = eventFilter;
  }

  /**
   * A cancelled file chooser or a failed upload leaves the model unchanged; the upload service tells the user
   * why an upload failed.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    if (!eventFilter.test(event)) {
      return;
    }
    File jarFile = LisaFileSupport.displayOpenFileChooser(new String[] {"jar"}, -1, UIText.DE("JAR-Datei laden"),
        detailPanelContext.getUiContainer().getXWindow());
    if (jarFile == null) {
      return;
    }
    try {
      String checksum = FileUtil.calculateCheckSumAsBinaryFile(jarFile);
      FileTransmissionContext context = new FileTransmissionContext(jarFile.toPath(), FileTransmissionType.Upload,
          FileContextType.LNProgramLibary);
      String uploadKey = getSarahAccessBridge().getFileUploadService().upload(context, detailPanelContext);
      if (uploadKey == null) {
        return;
      }
      dpSectionModel.set(FILE_KEY, new JAASCustomUploadContainer(jarFile.getName(), checksum, uploadKey));
    } catch (IOException e) {
      LNExceptionDialogCreator.newDialog(detailPanelContext)
          .withTitle(UIText.DE("JAR-Datei laden"))
          .withMessage(LNException.getMessageDataFrom(e))
          .withThrowable(e)
          .show();
    }
  }

  private static SarahAccessBridge getSarahAccessBridge() {
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }
}
