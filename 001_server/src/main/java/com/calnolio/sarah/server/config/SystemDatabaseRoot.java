/*
 * Serves as the persistent root object of the system database, holding the configuration manager,
 * the license model and the handler for persistent change events, and exposing them through
 * current(). A new root starts from an empty XML element, while the two restore constructors build
 * from a backup's XML element and then replay its optional change-event backup file. In every
 * constructor the license is settled before the ConfigManager is created, since the ConfigManager
 * receives it. Replaying change events runs legacy updaters chosen by the XML version of the
 * backup.
 */
package com.calnolio.sarah.server.config;

import com.calnolio.changeevent.server.PersistentChangeEventParameter;
import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.legacy.AdminUserChangeEventLegacyUpdater;
import com.calnolio.changeevent.server.legacy.AuthenticationChangeParameterLegacyUpdater;
import com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater;
import com.calnolio.changeevent.server.legacy.NewOwnerChangeEventLegacyUpdater;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.sarah.server.changeevent.DatabaseDirectoryHelper;
import com.calnolio.sarah.server.config.authentication.legacy.AuthenticationChangeEventLegacyConverter;
import com.calnolio.sarah.server.config.authentication.legacy.AuthenticationPersistentChangeEventLegacyPredicate;
import com.calnolio.sarah.server.config.authentication.legacy.AuthenticationPersistentChangeEventParameterConverter;
import com.calnolio.sarah.server.config.container.SystemDatabaseRestoreContainer;
import com.calnolio.sarah.server.license.LicenseModel;
import com.calnolio.sarah.server.license.PersistentLicense;

import java.io.File;
import java.util.Set;

import ln.imdb.DatabaseAccess;
import ln.imdb.IMDBRoot;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

@Persistent
public class SystemDatabaseRoot extends DefaultPersistentObject implements IMDBRoot, DefaultObjectGraphMember {

    /**
     * Created in each constructor from the XML it was given and the license in effect, and never
     * reassigned afterwards in this class.
     */
    private ConfigManager configManager;
    /**
     * Each constructor creates its own handler over a new DatabaseDirectoryHelper; the restore
     * constructors use it right away to replay old change events.
     */
    private PersistentChangeEventReadWriteHandler changeEventReadWriteHandler;
    /**
     * Holds the license and the licensing state; getLicense, setLicense and getLicensingState all
     * delegate to it.
     */
    private LicenseModel licenseModel;

    /**
     * Creates a new, empty SystemDatabaseRoot with default values.
     */
    public SystemDatabaseRoot() {
        // The same empty element is handed to both the license model and the ConfigManager.
        var emptyXml = new LNElement("");
        // The license model has to exist before the next line, because the ConfigManager receives
        // the license taken from it.
        licenseModel = new LicenseModel(emptyXml);
        configManager = new ConfigManager(emptyXml, licenseModel.getPersistentLicense().toLicense());
        changeEventReadWriteHandler = new PersistentChangeEventReadWriteHandler(new DatabaseDirectoryHelper());
    }

    /**
     * Restores a SystemDatabaseRoot from the backup container.
     * @param newDatabase the new and empty database.
     * @param backupFiles the backup of the database, contains the XML root element and the optional change event backup file.
     */
    SystemDatabaseRoot(@NotNull SystemDatabase newDatabase, @NotNull SystemDatabaseRestoreContainer backupFiles) {
        // Both the license model and the ConfigManager are built from the backup's XML element, so
        // the license passed to the ConfigManager comes from the model built on that element.
        var xmlDBRoot = backupFiles.getXmlRootElement();
        licenseModel = new LicenseModel(xmlDBRoot);
        configManager = new ConfigManager(xmlDBRoot, licenseModel.getPersistentLicense().toLicense());
        changeEventReadWriteHandler = new PersistentChangeEventReadWriteHandler(new DatabaseDirectoryHelper());

        // If the backup contains a change event backup file, the change events will be restored.
        var xmlOldChangeEvents = backupFiles.getChangeEventBackupFile();
        // Backups without a change-event file skip the replay, and the root is complete once the
        // three fields are set.
        if (xmlOldChangeEvents != null) {
            // Runs only after changeEventReadWriteHandler is assigned, because restoreChangeEvents
            // calls it; moving this above that assignment would dereference null.
            restoreChangeEvents(newDatabase, xmlOldChangeEvents);
        }
    }

    /**
     * Restores a SystemDatabaseRoot from the backup container with the given license.
     * @param newDatabase the new and empty database.
     * @param backupFiles the backup of the database, contains the XML root element and the optional change event backup file.
     * @param newLicense the license.
     * @param newLicenseState the license state.
     */
    SystemDatabaseRoot(@NotNull SystemDatabase newDatabase, @NotNull SystemDatabaseRestoreContainer backupFiles, @NotNull License newLicense, @NotNull LicensingState newLicenseState) {
        // Here the license model is built from the caller's license and state instead of from the
        // backup XML. The ConfigManager receives that same license directly, so only the remaining
        // configuration comes from the backup element.
        licenseModel = new LicenseModel(newLicense, newLicenseState);
        configManager = new ConfigManager(backupFiles.getXmlRootElement(), newLicense);
        changeEventReadWriteHandler = new PersistentChangeEventReadWriteHandler(new DatabaseDirectoryHelper());

        // If the backup contains a change event backup file, the change events will be restored.
        var xmlOldChangeEvents = backupFiles.getChangeEventBackupFile();
        // Same replay as in the three-argument constructor, again after all fields are assigned.
        if (xmlOldChangeEvents != null) {
            restoreChangeEvents(newDatabase, xmlOldChangeEvents);
        }
    }

    /**
     * Resolves the root of whichever database access is current; if that root is of another type,
     * the cast throws a ClassCastException.
     */
    public static SystemDatabaseRoot current() {
        return (SystemDatabaseRoot) DatabaseAccess.current().getRoot();
    }

    public @NotNull ConfigManager getConfigManager() {
        return configManager;
    }

    public @NotNull LicensingState getLicensingState() {
        return licenseModel.getLicensingState();
    }

    /**
     * Derived on each call via toLicense from the stored PersistentLicense rather than kept as a
     * separate field.
     */
    public @NotNull License getLicense() {
        return licenseModel.getPersistentLicense().toLicense();
    }

    /**
     * Wraps the given license in a PersistentLicense, the form the license model stores.
     */
    public void setLicense(@NotNull License license) {
        licenseModel.setLicense(new PersistentLicense(license));
    }

    public @NotNull LicenseModel getLicenseModel() {
        return licenseModel;
    }

    public PersistentChangeEventReadWriteHandler getChangeEventReadWriteHandler() {
        return changeEventReadWriteHandler;
    }

    /**
     * Hands the backup file to the handler together with three legacy cases, each pairing a set of
     * XML versions with updaters. A backup at version 8 or 11 matches all three cases, 9 or 12 the
     * last two, and 13 only the authentication case. A version outside these sets is listed in
     * none of them.
     */
    void restoreChangeEvents(SystemDatabase newDatabase, File xmlOldChangeEvents) {
        // The admin user updater gets a lambda, so the new database's admin user ID is looked up
        // when the updater calls it, not while the cases are built.
        changeEventReadWriteHandler.executeRestorePersistentSystemChangeEvents(
                xmlOldChangeEvents,
                // The updater depending on the old xml.version.
                new PersistentChangeEventReadWriteHandler.LegacyCase[]{
                        // change existing admin user (xml.version 8 and xml.version 11)
                        new PersistentChangeEventReadWriteHandler.LegacyCase(Set.of(
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_8,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_11),
                                new ChangeEventLegacyUpdater[]{
                                        new AdminUserChangeEventLegacyUpdater(() -> newDatabase.getAdminUser().getObjectID())
                                }),
                        // update new owner change events (change events 1050 and 1007)
                        new PersistentChangeEventReadWriteHandler.LegacyCase(Set.of(
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_8,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_9,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_11,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_12),
                                new ChangeEventLegacyUpdater[]{
                                        new NewOwnerChangeEventLegacyUpdater((short) 22, 1050, -9L, -19L),
                                        // only change events with a single parameter of key 1047
                                        new NewOwnerChangeEventLegacyUpdater((short) 22, 1007, -19L, -25L,
                                                event -> {
                                                    // Filter for the 1007 updater: an event qualifies
                                                    // only with exactly one parameter whose key is 1047.
                                                    // An event with two parameters, or with one
                                                    // parameter keyed 1048, is rejected.
                                                    if (event.getParameters().size() != 1) {
                                                        return false;
                                                    }
                                                    // The single parameter is cast to
                                                    // PersistentChangeEventParameter to read its key; a
                                                    // parameter of another type would throw a
                                                    // ClassCastException.
                                                    PersistentChangeEventParameter param = (PersistentChangeEventParameter) event.getParameters().get(0);
                                                    if (param.getKey() != 1047) {
                                                        return false;
                                                    }
                                                    return true;
                                                })
                                }),
                        // change authentication parameters
                        new PersistentChangeEventReadWriteHandler.LegacyCase(Set.of(
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_8,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_9,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_11,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_12,
                                PersistentChangeEventReadWriteHandler.XmlVersion.XML_VERSION_13),
                                new ChangeEventLegacyUpdater[]{
                                        new AuthenticationChangeParameterLegacyUpdater(AuthenticationPersistentChangeEventLegacyPredicate.of(),
                                                AuthenticationChangeEventLegacyConverter.of(new AuthenticationPersistentChangeEventParameterConverter()))
                                })
                });
    }
}
