package com.calnolio.sarah.server.misc;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.program.SwReleaseId;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ln.application.Application;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path layout for the server. Program descriptors live per release under the installation
 * directory; created files live per release under the created-files directory.
 */
public class SarahPathes extends InstallationApplicationPathes
{
    public static final String LOCAL_DATA_DIRECTORY = "local_data";
    public static final String BACKUP_FOR_UPDATE_DIRECTORY = "backup_for_update";

    @NotNull
    private final SwReleaseDirectory currentVersion;

    public SarahPathes() {
        super();

        // currentVersion is fixed at construction. Failing here keeps every path derived from it
        // below non-null.
        currentVersion = ProgramEnvironment.get().swReleaseDirectory;

        if (currentVersion == null)
            throw new IllegalStateException("no SwReleaseDirectory set");
    }

    public static SarahPathes getInstance() {
        return (SarahPathes)Application.getApplicationPaths();
    }

    public SwReleaseDirectory getCurrentVersion() {
        return currentVersion;
    }

    public Path getProgramDescriptorDir(SwReleaseDirectory version) {
        return getInstallationDir().resolve(version.toString());
    }

    public DirectoryPath getProgramDescriptorDirPath(SwReleaseDirectory version) {
        return DirectoryPath
                .of(getInstallationDir().toAbsolutePath().toString())
                .directoryPathOf(version.toString());
    }

    /**
     * Returns the directory where the created files of the current version belong to
     * @see #getCreatedFilesDirectoryPath()
     */
    public File getCurrentVersionDir() {
        // Same directory as getVersionDir(getCurrentVersion()), returned as a File.
        return new File(getCreatedFilesDirectory(), currentVersion.toString());
    }

    /**
     * @param applications the application id
     * @param version the version of the program descriptor
     * @return the ZIP entry name for the program descriptor of a specific program
     */
    @NotNull
    public static String createOnlineProgramDescriptorName(Applications applications, SwReleaseId version) {
        // Example: program ID "X" and version "1.2" give "X-1.2.ln6".
        return String.format("%s-%s%s", applications.getProgramID(), version, ".ln6");
    }

    public static InputStream getOnlineProgramDescriptorInputStream(Applications applications, SwReleaseId fosVersion,
            SwReleaseId version) throws IOException {
        ZipFile zf = openOnlineProgramDescriptorJar(fosVersion);
        ZipEntry programDescriptorEntry = zf.getEntry(createOnlineProgramDescriptorName(applications, version));
        if (programDescriptorEntry != null) {
            return new FilterInputStream(zf.getInputStream(programDescriptorEntry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        zf.close();
                    }
                }
            };
        }
        zf.close();

        // A missing entry raises an IOException; null is never returned.
        throw new IOException("no program descriptor for '" + applications + "' in version '" + version + "' found");
    }

    private static ZipFile openOnlineProgramDescriptorJar(SwReleaseId fosVersion) throws IOException {
        // The jar name embeds the FOS version, e.g. "LNFOS_OnlineProgramDescriptors-1.2.jar" for
        // version "1.2".
        final String onlineProgramDescriptorResourceJar = String.format("LNFOS_OnlineProgramDescriptors-%s.jar", fosVersion);
        FilePath onlineProgramDescriptorJarPath = SarahPathes.findExistingProgramResource(onlineProgramDescriptorResourceJar);
        if (onlineProgramDescriptorJarPath != null)
            return new ZipFile(JdkFileBridge.toJdkPath(onlineProgramDescriptorJarPath).toFile());

        throw new IOException("Can't find online program descriptor JAR: " + onlineProgramDescriptorResourceJar);
    }

    public static SwReleaseId getOnlineProgramDescriptorVersion(Applications applications, SwReleaseId fosVersion) throws IOException {
        // Takes the first entry whose name starts with the program ID and cuts out the text
        // between the "-" after the ID and ".ln6". For example, "X-1.2.ln6" yields "1.2". Entry
        // names must follow the createOnlineProgramDescriptorName pattern.
        try (ZipFile zf = openOnlineProgramDescriptorJar(fosVersion)) {
            return zf.stream()
                .filter(ze -> ze.getName().startsWith(applications.getProgramID()))
                .map(ze -> ze.getName()
                                .substring(applications.getProgramID().length() + 1, ze.getName().indexOf(".ln6")))
                .map(SwReleaseId::of)
                .findFirst()
                .orElseThrow(() -> new IOException("no program descriptor for '" + applications + "' in FOS with version '" + fosVersion + "' found"));
        }
    }

    public static ProgramDescriptor getOnlineProgramDescriptor(Applications applications, SwReleaseId fosVersion) throws IOException {
        // Applications that use the FOS version skip the jar scan; the others read their own
        // version from the jar entry names. In both cases the entry is read from the jar for
        // fosVersion.
        SwReleaseId version = applications.usesFosVersion()
                ? fosVersion
                : getOnlineProgramDescriptorVersion(applications, fosVersion);
        String programDescriptorResourceName = createOnlineProgramDescriptorName(applications, version);

        return ProgramDescriptor.read(programDescriptorResourceName,
                ProgramPaths.get().resourceVerifierLookup(),
                RamTunnels.read(JdkIoBridge.asYdkRByteTunnel(
                        SarahPathes.getOnlineProgramDescriptorInputStream(applications, fosVersion, version),
                        programDescriptorResourceName)));
    }

    /**
     * Tries to find out where the program resource is located. The following lookup order is used:
     *
     * <pre>
     * 1. resource directory of the program data directory
     * 2. resource directory of the program directory
     * 3. the development service, if available
     * </pre>
     *
     * @param programResourceName the name of the resource to be found
     * @return path to the resource if it exists or <code>null</code> if not found
     */
    public static @Nullable FilePath findExistingProgramResource(String programResourceName)
    {
        // The first existing file wins, so a resource in the program data directory shadows one in
        // the program directory. The development service is asked only when neither exists;
        // without a service the result is null.
        return Stream.of(new DirectoryPath[] {
                ProgramPaths.get().programDataDirectory.resourceDirectory,
                ProgramPaths.get().programDirectory.resourceDirectory })
                .map(path -> path.filePathOf(programResourceName))
                .filter(SarahPathes::isExistingResource)
                .findFirst()
                .orElseGet(() -> DevelopmentService.get()
                        .map(service -> service.findExistingProgramResource(programResourceName)).orElse(null));
    }

    /**
     * Gets the directory where to put created files
     * @return path to where the created files can be placed
     * @see #getCreatedFilesDirectoryPath()
     */
    public File getCreatedFilesDirectory() {
        return getCreatedFilesDirectoryPath().toFile();
    }

    /**
     * Gets the directory where to put created files<br/>
     * <pre>
     *   - development environment   -> installation directory
     *   - otherwise                 -> .data/&lt;name of installation directory&gt; beside the installation directory
     * </pre>
     *
     * @return path to where the created files can be placed
     */
    public Path getCreatedFilesDirectoryPath() {
        if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
            return getInstallationDir();
        }
        final Path localInstallationDir = getInstallationDir();
        // Example: installation directory "inst/a" gives "inst/.data/a", keeping created files
        // outside the installation directory.
        return localInstallationDir
                .resolveSibling(".data")
                .resolve(localInstallationDir.getFileName());
    }

    /**
     * Returns the backup folder for update
     */
    public Path getBackupDirForUpdate(@NotNull SwReleaseDirectory currentSwReleaseDir) {
        return getVersionDir(currentSwReleaseDir).resolve(BACKUP_FOR_UPDATE_DIRECTORY);
    }

    /**
     * Returns the Directory where all the my created files belong to the version
     */
    public Path getVersionDir(@NotNull SwReleaseDirectory version) {
        return getCreatedFilesDirectoryPath().resolve(version.toString());
    }

    /**
     * Returns the Directory where all the my created files belong to the version
     */
    public DirectoryPath getVersionDirPath(@NotNull SwReleaseDirectory version) {
        return DirectoryPath.of(getCreatedFilesDirectoryPath().toAbsolutePath().toString()).directoryPathOf(version.toString());
    }

    /**
     * Returns a temporary directory for a new version within the created files directory
     * @see #getTemporaryNewProgramDescriptorDir(SwReleaseDirectory)
     */
    public DirectoryPath getTemporaryNewVersionDirectory(@NotNull SwReleaseDirectory version) {
        // Temporary directories use the version name prefixed with "$", e.g. "$1.2" beside the
        // final "1.2".
        return DirectoryPath.of(
                getCreatedFilesDirectoryPath().resolve("$" + version.toString()).toAbsolutePath().toString());
    }

    /**
     * Returns a temporary directory for a new program descriptor within the installation directory
     * @see #getTemporaryNewVersionDirectory(SwReleaseDirectory)
     */
    @NotNull
    public DirectoryPath getTemporaryNewProgramDescriptorDir(SwReleaseDirectory version) {
        return DirectoryPath.of(getInstallationDir().resolve("$" + version.toString()).toAbsolutePath().toString());
    }

    public DirectoryPath getRamSettingsDirectory() {
        // RAM settings share the current version's program descriptor directory under the
        // installation directory.
        return DirectoryPath.of(getProgramDescriptorDir(getCurrentVersion()).toAbsolutePath().toString());
    }

    Path getStartStopLogPath() {
        return getInstallationDir().resolve("startstop.log");
    }

    DirectoryPath getInstallationDirPath() {
        return DirectoryPath.of(getInstallationDir().toAbsolutePath().toString());
    }

    /**
     * Returns the subdirectory of getCurrentVersionDir() where the state of the current version could be stored
     */
    public File getCurrentLocalDataDir() {
        return new File(getCurrentVersionDir(), LOCAL_DATA_DIRECTORY);
    }

    @Override
    public File getConfigDir() {
        // Config lives under the current version's local data (created
        // files/<version>/local_data/config), so each release keeps its own config.
        return new File(getCurrentLocalDataDir(), "config");
    }

    public File getDurationPredictionLogDir() {
        return new File(getLogDir(), "durationPrediction");
    }

    public File getTransactionLogDir() {
        return new File(getLogDir(), "transaction");
    }

    public File getIMDBStatisticsLogDir() {
        return new File(getLogDir(), "statistics");
    }

    @NotNull
    public File getRollingUpdatesAllocationsStatisticsLogDir() {
        return new File(getLogDir(), "rollingUpdatesAllocationsStatistics");
    }

    private static boolean isExistingResource(FilePath resourceName) {
        try {
            // An I/O error during the check is logged and treated as "not existing", so the lookup
            // moves on to the next location.
            return resourceName.exists();
        } catch (IOException e) {
            Logger.fatal(VarChar.valueOf("Can't check existence of " + resourceName), e);
        }
        return false;
    }

    public Path getActorLogDir() {
        // Resolves to <log dir>/actor/stageless/server.
        return getLogDir().toPath().resolve("actor").resolve("stageless").resolve("server");
    }
}
