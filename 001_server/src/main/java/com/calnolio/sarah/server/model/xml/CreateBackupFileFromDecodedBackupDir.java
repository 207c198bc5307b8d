/*
 * A standalone tool that packs an already decoded backup directory back into a VERSION_2_0 .lnarc
 * archive. main sets up the development environment, logging, application paths, locale and
 * look-and-feel, runs the dialog flow, then calls systemExitOK. The chosen directory goes to
 * BackupTask, which runs under a please-wait dialog. BackupTask turns each regular file into a
 * non-deleting entry named by its path relative to the directory, then calls
 * BackupFile.writeArchive with a key hashed from a fixed password. Both success and failure are
 * reported in message dialogs.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.UILocaleManagerApplicationComponent;
import com.calnolio.lisa.log.DefaultLogEntryFactory;
import com.calnolio.lisa.security.LoginSecretHasher;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.util.GarbageCollectionMonitor;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;
import com.calnolio.sarah.shared.LNDatabaseFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.application.Application;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.XWindow;
import ln.ui_x.frame.FrameBuilder;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;

public class CreateBackupFileFromDecodedBackupDir {

   private static void launch() {
      CreateBackupFileFromDecodedBackupDir fromDecodedBackupDir = new CreateBackupFileFromDecodedBackupDir();
      fromDecodedBackupDir.showBackupDialog();
   }

   /**
    * The order matters: paths and the development environment come first, then logging and
    * Application.runWith. installLookAndFeel reads the translation service, so it runs after
    * runWith has started the UI locale component. Any UI is shown only after that.
    */
   public static void main(String[] args) {
      DevelopmentService developmentService = DevelopmentService.getElseThrow();
      developmentService.initProgramPaths();
      developmentService.initDevelopmentEnvironment();
      Logger.start(DefaultLogEntryFactory.forTest());
      Application.setApplicationPaths(new InstallationApplicationPathes());
      Application.runWith(UILocaleManagerApplicationComponent.createApplicationComponentBuilder(),
            GarbageCollectionMonitor.createApplicationComponentBuilder());
      LookAndFeel.installLookAndFeel(UILocaleManager.getTranslationService());
      launch();
      Application.systemExitOK();
   }

   /**
    * Returns empty when the chooser is cancelled (null) or when the selection is not a directory;
    * in the second case an error message is shown first.
    */
   @NotNull
   private Optional<File> chooseDirectory(XWindow owner) {
      File backupDir = LisaFileSupport.displayOpenDirectoryChooser(
            Text.valueOf("Ordner mit der entschlüsselten Datenbanksicherung auswählen"),
            owner);
      if (backupDir == null) {
         return Optional.empty();
      }
      if (!backupDir.isDirectory()) {
         LNOptionPane.showErrorMessage(owner,
               Text.valueOf((CharSequence) "Datenbanksicherung erstellen"),
               Text.valueOf((CharSequence) "Es muss ein Ordner ausgewählt werden, "
                     + "die die entschlüsselte Datenbanksicherung enthält!"));
         return Optional.empty();
      }
      return Optional.of(backupDir);
   }

   /**
    * Does nothing further when no directory was chosen. Otherwise the archive is built by
    * BackupTask under a please-wait dialog owned by a new frame.
    */
   private void showBackupDialog() {
      XFrame owner = new FrameBuilder().create();
      Optional<File> dir = chooseDirectory(owner);
      if (dir.isEmpty()) {
         return;
      }
      new PleaseWaitBuilder()
            .setUiContext(new DefaultUIContext(owner, null))
            .setMessage(Text.valueOf("Die Datenbanksicherung wird erstellt..."))
            .setTask(new BackupTask(dir.get())).buildAndShow();
   }

   /**
    * Does the whole packing run; any IO or character error ends the run with an error dialog and a
    * stack trace on the console.
    */
   private static class BackupTask implements Runnable {
      private File directory;

      BackupTask(@NotNull File directory) {
         this.directory = directory;
      }

      @Override
      public void run() {
         // try-with-resources closes the walk stream and so releases the directory handles it
         // holds open.
         try (Stream<Path> walk = Files.walk(Paths.get(directory.getPath()));) {
            // Only regular files become entries; folders appear in the archive only through the
            // names of the files inside them.
            List<BackupFile.BackupEntry> inputFiles = walk.filter(p -> Files.isRegularFile(p))
                  .map(filePath -> {
                     // Relativizing the URIs gives forward-slash names on every platform.
                     // File.toURI ends an existing directory with a slash, so a file
                     // d/containerfiles/x under directory d gets the name "containerfiles/x".
                     String name = directory.toURI().relativize(filePath.toUri()).getPath();
                     // createEntry marks entries as not deleted, so the decoded source files stay
                     // in place.
                     return BackupFile.createEntry(filePath.toFile(), name);
                  }).collect(Collectors.toList());
            // The archive is written next to the chosen directory, so a directory "dump" gives
            // "dump.lnarc" in its parent.
            File outputMasterBackupZipFile = new File(directory.getParentFile(),
                  directory.getName() + ".lnarc");
            // The key comes from LoginSecretHasher applied to a fixed password, and the success
            // message tells the user that password.
            BackupFile.writeArchive(outputMasterBackupZipFile, inputFiles,
                  LoginSecretHasher.fromPassword("xxx").getKey(),
                  LNDatabaseFileManager.LNFileFormat.VERSION_2_0);
            LNOptionPane.showInformationMessage((XWindow) null, Text.valueOf((CharSequence) "Fertig"),
                  Text.valueOf("Die Datenbanksicherung wurde erfolgreich erstellt und unter '"
                        + outputMasterBackupZipFile.getPath()
                        + "' abgespeichert. Das Password ist 'xxx'."));
         } catch (IOException | WrongCharacterException ex) {
            // Both failure kinds show the same dialog; the details go only to the console through
            // printStackTrace.
            LNOptionPane.showErrorMessage((XWindow) null, Text.valueOf((CharSequence) "Fertig"),
                  Text.valueOf(
                        "Exception beim Erstellen der Datenbanksicherung! Siehe Konsolenausagabe."));
            ex.printStackTrace();
         }
      }
   }
}
