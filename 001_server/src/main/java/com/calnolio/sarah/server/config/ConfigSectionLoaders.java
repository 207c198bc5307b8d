package com.calnolio.sarah.server.config;

import com.calnolio.base.sugar.Checks;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.LNKeyStore;
import com.calnolio.lisa.web.shared.LNKeyStoreNotValidException;
import com.calnolio.program.RamSettings;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.config.persistent.memory.ClientMemoryConfig;
import com.calnolio.sarah.server.config.persistent.memory.MemoryUtil;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigController;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.license.rest.LicenseActivationStrategy;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This class contains loaders for parts of the configuration XML.
 */
final class ConfigSectionLoaders {

    /**
     * Like the other loaders here, this returns false (or null) when its element is absent from
     * dataRoot, so a configuration may carry any subset of sections.
     */
    static final class JobFilesLoader {
        /**
         * Loads the JobFiles section and returns whether it successfully loaded something.
         * @param dataRoot   the configuration root element
         * @return whether something was loaded
         */
        static boolean loadJobFiles(LNElement dataRoot) throws InvalidDataException {
            LNElement jobFilesRoot = dataRoot.getChild("JobFiles");
            if (jobFilesRoot == null) return false;

            // Stays false for an empty section or when no setupDailyStartTime call returns true.
            // One accepted entry is enough to return true.
            var success = false;

            // Every entry is processed, even after one has succeeded. An entry with a malformed
            // randomStartTime throws and stops all the entries after it.
            for (LNElement jobFileNode : (List<LNElement>) jobFilesRoot.getChildren("JobFile")) {
                var fileName = XMLUtil.getString(jobFileNode, "jobFileName");
                var randomStartTimePeriod = XMLUtil.getString(jobFileNode, "randomStartTime");

                TimeOfDay startTime = parseRandomStartTime(randomStartTimePeriod);

                var taskMgmtConfig = TaskManagementConfig.getInstance();
                if (taskMgmtConfig.setupDailyStartTime(fileName, startTime)) {
                    success = true;
                }
            }

            return success;
        }

        /**
         * Parses the given random start time period string (e.g. by the format "02:00-04:00")
         * and returns a concrete random TimeOfDay inside that random period.
         * @param randomStartTime one string containing start and end time of a random period
         * @return one time of day inside this period
         */
        static TimeOfDay parseRandomStartTime(String randomStartTime) throws InvalidDataException {
            // The pattern requires exactly two digits per field, so "2:00-04:00" fails with
            // IllegalArgumentException.
            final Matcher m = randomStartTimePattern.matcher(randomStartTime);
            if (!m.matches()) throw new IllegalArgumentException("the given random start time '"
                    + randomStartTime + "' does not match the expected pattern: " + randomStartTimePattern);

            TimeOfDay rangeStart = TimeOfDay.tryValueOf(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), 0);
            TimeOfDay rangeEnd = TimeOfDay.tryValueOf(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), 0);
            // The end must be strictly later than the start on the same day. Both "04:00-04:00"
            // and a range over midnight such as "23:00-01:00" are rejected.
            if (!rangeEnd.isAfter(rangeStart)) {
                throw new IllegalArgumentException("the given random time period is not a valid time period: " + randomStartTime);
            }
            Time maxTimeDiff = rangeEnd.absDiff(rangeStart);

            // Math.abs keeps the random offset non-negative, since new Random().nextLong() can be negative
            // (except for Long.MIN_VALUE, whose absolute value stays negative).
            long maxTimePeriod = maxTimeDiff.getTimeAsLong();
            // The offset lies in [0, maxTimePeriod), in the unit of getTimeAsLong. For
            // "02:00-04:00" the result is from 02:00 up to, but not including, 04:00.
            long randomPeriod = Math.abs(new Random().nextLong()) % maxTimePeriod;
            return rangeStart.add(Time.valueOf(randomPeriod));
        }

        private static final Pattern randomStartTimePattern = Pattern.compile("(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2})");
    }

    static final class SslCertificateLoader {
        /**
         * Loads the SslCertificate section and returns whether it successfully loaded the certificate.
         *
         * @param dataRoot   the configuration root element
         * @return whether something was loaded
         */
        static boolean loadSslCertificate(LNElement dataRoot) throws IOException, LNKeyStoreNotValidException {
            LNElement sslCertRoot = dataRoot.getChild("SslCertificate");
            if (sslCertRoot == null) return false;

            // All three attributes are required. A missing one throws from checkStateNotNull
            // before any file is read.
            var keystorePassword = Checks.checkStateNotNull(XMLUtil.getString(sslCertRoot, "keyStorePassword"),"keyStorePassword not present");
            var keyPassword = Checks.checkStateNotNull(XMLUtil.getString(sslCertRoot, "privateKeyPassword"),"privateKeyPassword not present");
            var keyStoreFilename = Checks.checkStateNotNull(XMLUtil.getString(sslCertRoot, "keyStoreFilename"),"keyStoreFilename not present");

            var keyStorePath = SarahPathes.getInstance().getConfigDir().toPath().resolve(keyStoreFilename);
            byte[] keyStore = Files.readAllBytes(keyStorePath);

            LNKeyStore lnKeystore =
                    new LNKeyStore(keyStore,
                                   LNKeyStore.getKeystoreType(keyStoreFilename),
                                   keystorePassword.toCharArray(),
                                   keyPassword.toCharArray(), null);

            SystemDatabaseRoot.current().getConfigManager().getPortsConfig().setKeyStore(lnKeystore, false);

            // The file is deleted only after the keystore was read, built and set. If any earlier
            // step throws, the file stays in the config directory.
            Files.delete(keyStorePath);

            return true;
        }
    }

    static final class MemoryConfigLoader {
        @FunctionalInterface
        private interface ClientMemoryValuesSetter {
            void setValues(int minMemory, int maxMemory, boolean maxMemoryIsRelative);
        }

        /**
         * Loads the MemoryConfig section and returns whether it successfully loaded.
         *
         * @param dataRoot the configuration root element
         * @return whether something was loaded
         */
        static boolean loadMemoryConfig(LNElement dataRoot, List<SystemChangeEventInfo> listToAddChangeEvents) throws IOException {
            final LNElement memoryRoot = dataRoot.getChild("MemoryConfig");
            if (memoryRoot == null) return false;

            final Map<String, Object> memoryConfigParameters = new HashMap<>();
            // Each present sub-element adds its MIN_MEMORY, MAX_MEMORY and MAX_MEMORY_IS_RELATIVE
            // entries to the map. An absent one adds nothing and leaves its flag false.
            final boolean hasLNFCValues = readMemorySection(memoryConfigParameters,  SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT,  memoryRoot.getChild("LNFCMemoryConfig"));
            final boolean hasATCValues = readMemorySection(memoryConfigParameters,  SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC, memoryRoot.getChild("LNATCMemoryConfig"));
            final boolean hasSAValues = readMemorySection(memoryConfigParameters, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT, memoryRoot.getChild("LNSAMemoryConfig"));
            final boolean hasFOSValues = readMemorySection(memoryConfigParameters, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER, memoryRoot.getChild("LNFOSMemoryConfig"));

            // Add change events for the differences to the current server settings
            var memoryConfigController = new ServerConfigController(memoryConfigParameters, -2L);
            // The differences are taken before anything is applied, so the change events compare
            // the loaded values with the settings in effect before this call.
            var newServerSettings = MemoryUtil.getServerRAMSettings();
            listToAddChangeEvents.addAll(memoryConfigController.getDifferencesComparedTo(newServerSettings));

            // flag that the server memory settings have changed
            if (hasFOSValues && (listToAddChangeEvents.stream().anyMatch(modelChange -> modelChange.getActionID() == 1056 || modelChange.getActionID() == 1068))) {
                ServerConfig.getInstance().setHasServerMemoryChanged(true);
            }

            // Applying change

            // Server setting
            if (hasFOSValues) {
                // These casts rely on the entries readMemorySection put into the map, which
                // hasFOSValues guarantees.
                final int minRAM = (int) memoryConfigParameters.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MIN_MEMORY);
                final int maxRAM = (int) memoryConfigParameters.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY);
                final boolean isMaxRelative = (boolean) memoryConfigParameters.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE);

                // Validation runs before the new settings are stored, and its result is passed to
                // setServerRAMSettings together with them.
                final int maxXMX = MemoryUtil.validateServerMemoryValues(minRAM, maxRAM, isMaxRelative, UIText.DE("Sample.Financial OLAP Server"));

                // a relative maximum is passed as the third value; otherwise maxRAM is the second value and the third is 0
                final var newSettings = RamSettings.of(minRAM, isMaxRelative ? minRAM : maxRAM, isMaxRelative ? maxRAM : 0);
                // For example, 512 with a relative maximum of 80 gives RamSettings.of(512, 512,
                // 80), while 512 with an absolute 4096 gives RamSettings.of(512, 4096, 0).
                MemoryUtil.setServerRAMSettings(newSettings, maxXMX);
            }

            // Client setting
            final ClientMemoryConfig clientMemoryConfig = SystemDatabaseRoot.current().getConfigManager().getClientMemoryConfig();

            applyClientMemory(hasLNFCValues, memoryConfigParameters, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT, clientMemoryConfig::setLNFCValues);
            applyClientMemory(hasSAValues, memoryConfigParameters, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT, clientMemoryConfig::setLNSAValues);
            applyClientMemory(hasATCValues ,memoryConfigParameters, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC, clientMemoryConfig::setATCValues);

            // Returns true whenever the MemoryConfig element exists, even if it holds none of the
            // four sub-elements.
            return true;
        }

        /**
         * Apply the client settings with the given setter of the {@link ClientMemoryConfig}
         */
        static void applyClientMemory(boolean hasClientValues, Map<String, Object> memoryConfigParameters, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys key, ClientMemoryValuesSetter setter) {
            // A missing client section leaves that client's stored values untouched.
            if (!hasClientValues) {
                return;
            }

            setter.setValues((int) memoryConfigParameters.get(key.MIN_MEMORY), (int) memoryConfigParameters.get(key.MAX_MEMORY),
                    (boolean) memoryConfigParameters.get(key.MAX_MEMORY_IS_RELATIVE));
        }

        /**
         * Reads the memory parameter section and save the values in the given resultMap.
         *
         * @return true, if the section exists.
         */
        static boolean readMemorySection(final Map<String, Object> resultMap, SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys key, LNElement rootElement ) {
            if (rootElement == null) {
                return false;
            }

            // A missing attribute is stored as -1 for the memory values and false for the relative
            // flag, so a present section never leaves a null entry.
            resultMap.put(key.MIN_MEMORY, XMLUtil.getInteger(rootElement, "minMemory", -1));
            resultMap.put(key.MAX_MEMORY, XMLUtil.getInteger(rootElement, "maxMemory", -1));
            resultMap.put(key.MAX_MEMORY_IS_RELATIVE, XMLUtil.getBoolean(rootElement, "isRelativeMaxMemory", false));
            return true;
        }
    }

    static final class LicenseLoader {
        /**
         * Loads the License section and returns the {@link LicenseActivationStrategy.LicenseActivationResult} of the license activation call.
         * It returns null, if the activation code is empty or not present.
         *
         * @param dataRoot   the configuration root element
         * @return the {@link LicenseActivationStrategy.LicenseActivationResult} loaded from the given root element
         */
        static LicenseActivationStrategy.LicenseActivationResult loadLicense(LNElement dataRoot) throws ServerAccessException, UserAbortedException, LicensingFailedException {
            LNElement licenseRoot = dataRoot.getChild("License");
            if (licenseRoot == null) return null;

            var activationCode = XMLUtil.getString(licenseRoot, "activationCode");
            // A missing and an empty activation code both skip activation.
            if (StringUtil.isEmpty(activationCode)) return null;

            return new ConfigLicenseActivation().activateLicense(activationCode);
        }
    }

    static final class CloudAuthenticationLoader {
        /**
         * Loads the cloud manager authentication section.
         *
         * @param dataRoot the configuration root element
         * @return whether something was loaded
         */
        @SuppressWarnings("UnusedReturnValue")
        static boolean loadCloudManagerAuthentication(@NotNull LNElement dataRoot) {
            // Unlike the other loaders, this one looks up no child section and passes the whole
            // root element on.
            return SystemDatabaseRoot.current().getConfigManager().getAuthenticationConfig().setCloudManagerAuthenticationConfig(dataRoot);
        }
    }
}
