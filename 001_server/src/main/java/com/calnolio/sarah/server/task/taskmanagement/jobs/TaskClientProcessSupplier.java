/*
 * Assembles the command line for launching a separate task client process once, at construction,
 * and hands out a new ProcessBuilder for it on each get. The module path comes from the online
 * program descriptor for the running software release, with each resource resolved to an existing
 * local file. A fresh temporary directory receives a downloaded copy of the descriptor. A program
 * environment built from that copy and the server's own settings becomes a single VM parameter,
 * followed by the caller's VM options and then the program arguments.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.DefaultFileSystem;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramResource;
import com.calnolio.program.SwReleaseId;
import com.calnolio.sarah.server.misc.Applications;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ln.base_io_old.util.filehandling.FileSupport;

import org.jetbrains.annotations.NotNull;

/**
 * This class constructs a command line to start a LNATC client process.
 */
class TaskClientProcessSupplier implements Supplier<ProcessBuilder>
{
   /**
    * Filled only by initCommand during construction, so every ProcessBuilder from get uses the
    * same arguments.
    */
   private final List<String> commandLine = new ArrayList<>();


   TaskClientProcessSupplier(final RList<String> vmOptions, final RList<String> programArguments, final String profileKey, final String launchTitle) throws IOException
   {
      initCommand(vmOptions, programArguments, profileKey, launchTitle);
   }

   private void initCommand(final RList<String> vmOptions, final RList<String> programArguments, final String profileKey, final String launchTitle) throws IOException
   {
      final ProgramDescriptor descriptor = fetchOnlineDescriptor();

      // During development, transfer the driver jars to the actual program resources folder
      DevelopmentService.get().ifPresent(DevelopmentService::copyDriverJarsToProgramResources);

      // The client runs on the same Java installation as the server.
      commandLine.add(System.getProperty("java.home") + "/bin/java");

      commandLine.add("--module-path");
      commandLine.add(buildModulePath(descriptor));

      final ProgramEnvironment programEnvironment = createEnvironment(profileKey, launchTitle);

      commandLine.add(programEnvironment.createVMParameter());

      for (String vmOption : vmOptions)
         commandLine.add(vmOption);

      for (String programArgument : programArguments)
         commandLine.add(programArgument);
   }

   private ProgramEnvironment createEnvironment(final String profileKey, final String launchTitle) throws IOException
   {
      final ProgramEnvironment serverEnvironment = ProgramEnvironment.get();
      // Each supplier creates a new temporary directory below the server temp directory. It holds
      // the downloaded descriptor and is also passed to the environment.
      final DirectoryPath path = JdkFileBridge.toYdkDirectoryPath(FileSupport.newTempDir(SarahPathes.getInstance().getTempDir()).toURI());
      final FilePath filePath = downloadProgramDescriptor(path);

      // The environment takes the server's release id, dictionary, language, UI scale and trust
      // store, uses no proxy, and passes the profile key for two parameters.
      return ProgramEnvironment.of(IList.of(), false, serverEnvironment.softwareManagerSwReleaseId, null, filePath, path, "LNATC",
              "CalnoLio.Auto Task Client", profileKey, profileKey,
              ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null, false), serverEnvironment.dictionaryBundlePath,
              serverEnvironment.defaultLanguageTag, serverEnvironment.defaultUIScale, launchTitle, null, null,
              serverEnvironment.trustStorePath, serverEnvironment.trustStorePassword);
   }

   private FilePath downloadProgramDescriptor(final DirectoryPath parentDir) throws IOException
   {
      // The same release id is passed as both arguments of the descriptor lookup.
      final SwReleaseId swReleaseId = VersionService.getSoftwareVersion().toSwReleaseID();
      final InputStream inputStream = SarahPathes.getOnlineProgramDescriptorInputStream(Applications.CALNOLIO_ATC, swReleaseId, swReleaseId);
      final FilePath filePath = parentDir.filePathOf(SarahPathes.createOnlineProgramDescriptorName(Applications.CALNOLIO_ATC, swReleaseId));
      filePath.create();
      // Both the download stream and the file stream are closed when the copy ends or fails.
      try (inputStream; OutputStream os = Files.newOutputStream(JdkFileBridge.toJdkPath(filePath)))
      {
         inputStream.transferTo(os);
      }
      return filePath;
   }

   @Override
   public ProcessBuilder get()
   {
      // Each call returns a new builder over the same command list, set to the default file
      // system's working directory.
      return new ProcessBuilder(commandLine).directory(workingDirectory());
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName() + ": " + super.toString();
   }

   private @NotNull File workingDirectory()
   {
      try
      {
         return JdkFileBridge.toJdkPath(DefaultFileSystem.workingDir()).toFile();
      }
      catch (IOException e)
      {
         // The IOException is wrapped because get, which calls this, can't throw checked
         // exceptions.
         throw new IllegalStateException(e);
      }
   }

   private String buildModulePath(final ProgramDescriptor descriptor) throws IOException
   {
      final StringBuilder modulePath = new StringBuilder();
      // Example: resources a.jar and b.jar found under /opt/res on Linux give
      // "/opt/res/a.jar:/opt/res/b.jar:", trimmed to "/opt/res/a.jar:/opt/res/b.jar". At least one
      // resource is needed, since an empty builder would make the trim call substring(0, -1).
      for (final ProgramResource resource : descriptor.programResources)
         appendResourcePath(modulePath, resource.relativePath.toString());
      // Omit the last separator character by reducing the length by one character:
      return modulePath.substring(0, modulePath.length() - 1);
   }

   private void appendResourcePath(final StringBuilder modulePath, final String moduleRelativePath) throws FileNotFoundException
   {
      final FilePath filePath = SarahPathes.findExistingProgramResource(moduleRelativePath);
      // A resource that can't be found aborts construction with a FileNotFoundException naming the
      // relative path.
      if (filePath == null)
         throw new FileNotFoundException("Didn't find program resource " + moduleRelativePath);
      final String absolutePath = filePath.toString();
      // Each entry is followed by the platform path separator, ':' or ';', and buildModulePath
      // strips the last one.
      modulePath.append(absolutePath).append(File.pathSeparator);
   }

   private static ProgramDescriptor fetchOnlineDescriptor() throws IOException
   {
      final SwReleaseId swReleaseId = VersionService.getSoftwareVersion().toSwReleaseID();
      return SarahPathes.getOnlineProgramDescriptor(Applications.CALNOLIO_ATC, swReleaseId);
   }
}
