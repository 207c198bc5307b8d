package com.calnolio.sarah.server.license;

import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.program.ProgramPaths;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and changes the license of the server, which the system database keeps, and tells the
 * listeners when the licensing state or the license changes. A license is changed only by the
 * result of the licensing server ({@link #apply(LicensingResult)}), by deactivation or by the block
 * for an update.
 */
public final class LicenseController {

    /**
     * Told when the licensing state or the license changes.
     */
    public interface LicenseListener {
        void licensingChanged(LicensingState state, License license);
    }

    private static final LicenseController INSTANCE = new LicenseController();

    private final List<LicenseListener> listeners = new CopyOnWriteArrayList<>();

    private LicenseController() {
    }

    @NotNull
    public static LicenseController getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether the license can be read, i.e. the system database is there
     */
    public static boolean isLicenseAvailable() {
        try {
            return INSTANCE.getLicense() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @NotNull
    public License getLicense() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicense());
    }

    @NotNull
    public LicensingState getLicensingState() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicensingState());
    }

    public int getLicenseRevision() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicenseModel().getRevisionNumber());
    }

    @Nullable
    public String getActivationCode() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicenseModel().getActivationCode());
    }

    /**
     * @return the ID of the running update, null if no update runs
     */
    @Nullable
    public String getUpdateId() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicenseModel().getUpdateId());
    }

    /**
     * @return what identifies this installation to the licensing server: the computer ID, the name of
     *         the installation directory, the operating system and the software version
     */
    @NotNull
    public InstallationInfo getInstallationInfo() {
        Path installationDir = InstallationApplicationPathes.getInstance().getInstallationDir();
        return new InstallationInfo(
                String.valueOf(ProgramPaths.get().programDirectory.computerInfo().computerID),
                installationDir.getFileName().toString(),
                System.getProperty("os.name") + " " + System.getProperty("os.version"),
                String.valueOf(VersionService.getSoftwareVersion()));
    }

    /**
     * Takes the license, revision, state and activation code the licensing server sent.
     */
    public void apply(@NotNull LicensingResult result) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            LicenseModel model = SystemDatabaseRoot.current().getLicenseModel();
            if (result.getLicense() != null) {
                model.setLicense(new PersistentLicense(result.getLicense()));
            }
            model.setRevisionNumber(result.getLicenseRevision());
            model.setLicensingState(result.getLicensingState());
            if (result.getActivationCode() != null) {
                model.setActivationCode(result.getActivationCode().toString());
            }
        });
        fireLicensingChanged();
    }

    /**
     * Deactivates the license of this installation.
     */
    public void deactivate() {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            LicenseModel model = SystemDatabaseRoot.current().getLicenseModel();
            model.setLicensingState(LicensingState.INACTIVE);
            model.setActivationCode(null);
        });
        fireLicensingChanged();
    }

    /**
     * Blocks the license while the software is updated, under a new update ID; the state before is
     * restored by the update when it ends.
     *
     * @param callerStaysConnected whether the session that started the update stays connected
     */
    public void blockForUpdate(boolean callerStaysConnected) {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            LicenseModel model = SystemDatabaseRoot.current().getLicenseModel();
            model.createUpdateId();
            model.setLicensingState(LicensingState.BLOCKED);
        });
        fireLicensingChanged();
    }

    /**
     * Ends the block for an update: the update ID is dropped. The licensing state is set by the
     * result of the licensing server that follows.
     */
    public void unblockAfterUpdate() {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicenseModel().clearUpdateId());
    }

    public void addLicenseChangeListener(@NotNull LicenseListener listener) {
        listeners.add(listener);
    }

    public void removeLicenseChangeListener(@NotNull LicenseListener listener) {
        listeners.remove(listener);
    }

    private void fireLicensingChanged() {
        LicensingState state = getLicensingState();
        License license = getLicense();
        for (LicenseListener listener : listeners) {
            listener.licensingChanged(state, license);
        }
    }
}
