package com.calnolio.sarah.server.config.ericservice;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration for usage of ERiC Service.
 *
 */
public class EricServiceConfig extends DefaultPersistentObject implements ServerConfigElement {

    /**
     * Default ERiC-Service URL
     */
    public static String DEFAULT_ERIC_SERVICE = "https://eric-service.example";

    private static String configElementName = "ERiCServiceConfig";

    /**
     * Path of the Java JRE (32-Bit) to use for running ERiC processes.
     */
    private String jre32Binary;
    /**
     * Plugin directory that contains the ERiC DLLs.
     */
    private String pluginDirectory;
    /**
     * True if the configured ERiC-Service should be used.
     * False means, the default ERiC-Service is used.
     */
    private boolean ericServiceEnabled;

    /**
     * Constructs an instance from the data given in <code>map</code>.
     *
     * @param map map with data to use for the instance
     */
    public EricServiceConfig(@NotNull Map<String, Object> map) {
        loadFromMap(map);
    }

    /**
     * Constructs an instance from the data given in <code>element</code>.
     *
     * @param element config element to use for this instance
     */
    public EricServiceConfig(@NotNull LNElement element) {
        LNElement ericServiceConfigElem = element.getChild(configElementName);
        if (ericServiceConfigElem != null) {
            loadFromElement(ericServiceConfigElem);
        } else {
            // create default data
            ericServiceEnabled = false;
            pluginDirectory = null;
            jre32Binary = null;
        }
    }

    /**
     * Returns the path of the Java JRE (32-Bit) to use for running ERiC processes.
     *
     * @return path of the Java JRE (32-Bit) to use for running ERiC processes.
     */
    @Nullable
    public String getJre32Binary() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> jre32Binary);
    }

    /**
     * True if the configured ERiC-Service should be used.
     * False means, the default ERiC-Service is used.
     *
     * @return True if the configured ERiC-Service should be used
     */
    public boolean isEricServiceEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ericServiceEnabled);
    }

    /**
     * Returns a list of {@link EricVersionContainer} objects, which contain the ERiC plugins
     * that are available in this configuration.
     *
     * @return A list of {@link EricVersionContainer} objects
     * @throws IOException if a plugin file could not be read
     */
    @NotNull
    public List<EricVersionContainer> getPluginVersionContainers() throws IOException {
        Map<String, EricVersionDescriptor> versionMap = getPluginVersionMap();
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            List<EricVersionContainer> containerList = new ArrayList<>(versionMap.size());
            for (EricVersionDescriptor plugin : versionMap.values()) {
                containerList.add(new EricVersionContainer(plugin.getVersion(), plugin.getDescription()));
            }
            return containerList;
        });
    }

    /**
     * Adds a new plugin using the given ERiC plugin file. If the file could not copied, {@link IOException}
     * is thrown. If an existing lib directory could not deleted (e.g. still in use), a
     * {@link FileNotDeletedException} is thrown.
     *
     * @param fileToCopy  The given ERiC plugin file to add
     * @param destination The wanted name for the copied plugin file in the plugin directory
     * @return A list of {@link EricVersionContainer} objects, which contain the ERiC plugins that are
     * available in this configuration including the new plugin.
     * @throws FileNotDeletedException If an existing lib directory of this version could not deleted
     * @throws IOException             If the plugin file could not copied to the wanted destination
     */
    @NotNull
    public List<EricVersionContainer> addFileToPluginDirectory(@NotNull File fileToCopy, @NotNull String destination) throws IOException, FileNotDeletedException {
        String version = validatePluginFileAndGetVersion(fileToCopy);
        final File dest = new File(SystemDatabase.ensureReadAccessOnSystemIMDB(() -> pluginDirectory), destination);
        File ericDir = versionDirectory(dest.getParentFile(), "eric_", version);
        File libDir = versionDirectory(dest.getParentFile(), "lib_", version);
        FileSupport.copyFile(fileToCopy, dest);
        // remove existing "eric_<version>" and "lib_<version>" directories next to the plugin file
        FileSupport.deleteFile(ericDir, true);
        FileSupport.deleteFile(libDir, true);
        return getPluginVersionContainers();
    }

    /**
     * Removes the given plugin from the directory. If the file could not deleted (e.g. still in use),
     * a {@link FileNotDeletedException} is thrown.
     *
     * @param versions The list of ERiC versions to remove. ERiC plugins with this version will be deleted
     * @return A list of {@link EricVersionContainer} objects, which contain the ERiC plugins that are
     * available in this configuration, without the removed ERiC version
     * @throws FileNotDeletedException If an existing plugin with the same version could not deleted
     * @throws IOException             If a plugin file could not be read
     */
    @NotNull
    public List<EricVersionContainer> removeVersionFromPluginDirectory(@NotNull List<String> versions) throws FileNotDeletedException, IOException {
        Map<String, EricVersionDescriptor> versionMap = getPluginVersionMap();
        for (String version : versions) {
            EricVersionDescriptor plugin = versionMap.get(version);
            if ((plugin == null) || (plugin.getFile() == null)) {
                throw new IllegalUserActionException(UIText.textDE("F\u00fcr die Version %1 wurde kein ERiC-Plugin gefunden!").param("%1", Text.safeValueOf(version)).build());
            }
            File file = plugin.getFile();
            File ericDir = versionDirectory(file.getParentFile(), "eric_", version);
            File libDir = versionDirectory(file.getParentFile(), "lib_", version);
            FileSupport.deleteFile(file);
            // remove existing "eric_<version>" and "lib_<version>" directories next to the plugin file
            FileSupport.deleteFile(ericDir, true);
            FileSupport.deleteFile(libDir, true);
        }
        return getPluginVersionContainers();
    }

    @NotNull
    private static File versionDirectory(@Nullable File parent, @NotNull String prefix, @Nullable String version) {
        String name = prefix + version;
        File dir = new File(parent, name);
        if (!dir.getName().equals(name)) {
            throw new IllegalUserActionException(UIText.textDE("Die ERiC-Version '%1' ist ung\u00fcltig!").param("%1", Text.safeValueOf(version)).build());
        }
        return dir;
    }

    /**
     * Returns the plugin {@link File} for the given <code>version</code> if found.
     * If the version requested was not found, an {@link IllegalUserActionException} is thrown.
     *
     * @param version requested version
     * @return the plugin {@link File} if found
     * @throws IOException if a plugin file could not be read
     */
    public File getPluginFile(String version) throws IOException {
        EricVersionDescriptor plugin = getPluginVersionMap().get(version);
        if ((plugin == null) || (plugin.getFile() == null)) {
            throw new IllegalUserActionException(UITextBlock.textDE("Der ERiC-Server ist nicht richtig konfiguriert."
                    + " F\u00fcr die ERiC-Version %1 konnte kein Plugin gefunden werden.\n"
                    + "Bitte wenden Sie sich an Ihren ERiC-Administrator!").param("%1", Text.safeValueOf(version)).build());
        }
        return plugin.getFile();
    }

    /**
     * Returns the plugin descriptor for the given <code>version</code> if found, else <code>null</code>.
     *
     * @param version the ERiC version of the plugin to return
     * @return the plugin descriptor for the given <code>version</code> if found, else <code>null</code>
     * @throws IOException if a plugin file could not be read
     */
    @Nullable
    public EricVersionDescriptor getPlugin(final String version) throws IOException {
        return getPluginVersionMap().get(version);
    }

    /**
     * Returns the plugin directory that contains the ERiC DLLs.
     *
     * @return the plugin directory that contains the ERiC DLLs.
     */
    @Nullable
    public String getPluginDirectory() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> pluginDirectory);
    }

    /**
     * Returns the values of this configuration for the UI panel in a map.
     *
     * @return A Map<String, Object> representing this configuration.
     */
    @NotNull
    public Map<String, Object> getPanelMap() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("jre32Binary", jre32Binary);
            map.put("pluginDirectory", pluginDirectory);
            try {
                map.put("ericPluginVersions", getPluginVersionContainers());
            } catch (IOException ex) {
                Logger.fatal(ex);
                map.put("ericPluginVersions", Collections.emptyList());
            }
            map.put("ericServiceEnabled", ericServiceEnabled);
            map.put("is64BitSystem", true);
            return map;
        });
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        LNElement ericServiceConfigElem = new LNElement(configElementName);
        if (jre32Binary != null) {
            ericServiceConfigElem.setAttribute("jre32Path", jre32Binary);
        }
        if (pluginDirectory != null) {
            ericServiceConfigElem.setAttribute("plugin", pluginDirectory);
        }
        ericServiceConfigElem.setAttribute("ericServiceEnabled", XMLUtil.toString(ericServiceEnabled));
        return ericServiceConfigElem;
    }

    /**
     * Returns the URL of the ERiC-Service to use: this server's HTTP host if the ERiC-Service is
     * enabled by the license and by this configuration, else the default ERiC-Service.
     *
     * @return the URL of the ERiC-Service to use
     */
    @NotNull
    public String getConfiguredEricService() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            boolean useEricService = LicenseController.getInstance().getLicense().isEricServiceEnabled();
            if (useEricService && ericServiceEnabled) {
                return ServerConfig.getInstance().getHttpHost().getURL();
            } else {
                return DEFAULT_ERIC_SERVICE;
            }
        });
    }

    @NotNull
    public Map<String, EricVersionDescriptor> getPluginVersionMap() throws IOException {
        File[] versionFiles = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            if (pluginDirectory == null) {
                return null;
            }
            return new File(pluginDirectory).listFiles();
        });
        if(versionFiles == null) {
            return Collections.emptyMap();
        }
        Map<String, EricVersionDescriptor> map = new TreeMap<>();

        for (File plugin : versionFiles) {
            if (plugin.getName().endsWith("jar")) {
                EricVersionDescriptor currentPlugin = readPluginDescriptor(plugin);
                if (currentPlugin != null) {
                    EricVersionDescriptor oldPlugin = map.put(currentPlugin.getVersion(), currentPlugin);
                    if (oldPlugin != null) {
                        Logger.fatal(UIText.textDE("F\u00fcr die Version '%1' existieren mehrere ERiC-Plugins!").param("%1", Text.safeValueOf(oldPlugin.getVersion())).build());
                    }
                }
            }
        }
        return map;
    }

    @Nullable
    private EricVersionDescriptor readPluginDescriptor(@NotNull File plugin) throws IOException {
        try (JarInputStream stream = new JarInputStream(new BufferedInputStream(new FileInputStream(plugin)))) {
            Manifest mf = stream.getManifest();
            if (mf != null) {
                Attributes mainAttributes = mf.getMainAttributes();
                String version = mainAttributes.getValue("Eric-Version");
                String description = mainAttributes.getValue("Description");
                if (StringUtil.isEmpty(version)) {
                    return null;
                }
                return new EricVersionDescriptor(version, (description == null) ? "" : description, plugin);
            }
            return null;
        }
    }

    @Nullable
    private String validatePluginFileAndGetVersion(@NotNull File pluginFile) throws IOException {
        boolean jna = false;
        boolean lisa = false;
        boolean jdom = false;
        boolean resources = false;
        boolean plugin = false;
        boolean ericLibs = false;

        try (JarInputStream stream = new JarInputStream(new BufferedInputStream(new FileInputStream(pluginFile)))) {
            ZipEntry nextEntry;
            while ((nextEntry = stream.getNextEntry()) != null) {
                if (nextEntry.getName().endsWith("jna.jar")) {
                    jna = true;
                } else if (nextEntry.getName().endsWith("lisa.jar")) {
                    lisa = true;
                } else if (nextEntry.getName().endsWith("jdom.jar")) {
                    jdom = true;
                } else if (nextEntry.getName().endsWith("resources.jar")) {
                    resources = true;
                } else if (nextEntry.getName().equals("plugin.xml")) {
                    plugin = true;
                } else if (nextEntry.getName().startsWith("eric") && nextEntry.isDirectory()) {
                    ericLibs = true;
                }
            }
        }
        if (!jna) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei ist kein ERiC-Plugin!"));
        }
        if (!lisa) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei ist kein ERiC-Plugin!"));
        }
        if (!jdom) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei ist kein ERiC-Plugin!"));
        }
        if (!resources) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei ist kein ERiC-Plugin!"));
        }
        if (!plugin) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei ist kein ERiC-Plugin!"));
        }
        if (!ericLibs) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei ist kein ERiC-Plugin!"));
        }
        EricVersionDescriptor pluginDescriptor = readPluginDescriptor(pluginFile);
        if ((pluginDescriptor == null) || (pluginDescriptor.getVersion() == null)) {
            throw new IllegalUserActionException(UIText.DE("Die angegebene Datei enth\u00e4lt keine Version!"));
        }
        if (getPluginVersionMap().containsKey(pluginDescriptor.getVersion())) {
            throw new IllegalUserActionException(UIText.textDE("Die ERiC-Version '%1' ist bereits vorhanden und darf nicht mehrfach ausgew\u00e4hlt werden!").param("%1", Text.safeValueOf(pluginDescriptor.getVersion())).build());
        }
        return pluginDescriptor.getVersion();
    }

    private void loadFromElement(@NotNull LNElement ericServiceConfigElem) {
        jre32Binary = XMLUtil.getString(ericServiceConfigElem, "jre32Path", null);
        pluginDirectory = XMLUtil.getString(ericServiceConfigElem, "plugin", null);
        if (XMLUtil.containsAttribute(ericServiceConfigElem, "defaultPluginDirSelected")) { // legacy format
            boolean useDefaultPluginDir = XMLUtil.getBoolean(ericServiceConfigElem, "defaultPluginDirSelected", false);
            ericServiceEnabled = !useDefaultPluginDir;
            if (!ericServiceEnabled) {
                pluginDirectory = null;
            }
        } else {
            ericServiceEnabled = XMLUtil.getBoolean(ericServiceConfigElem, "ericServiceEnabled", false);
        }
    }

    private void loadFromMap(@NotNull Map<String, Object> map) {
        String jre32BinaryCandidate = (String) map.get("jre32Binary");
        String pluginDirectoryCandidate = (String) map.get("pluginDirectory");
        if (!StringUtil.isEmpty(jre32BinaryCandidate) && !new File(jre32BinaryCandidate).exists()) {
            throw new IllegalUserActionException(UIText.DE("Die 32-Bit Java JRE konnte nicht gefunden werden!"));
        } else if (!StringUtil.isEmpty(pluginDirectoryCandidate) && !new File(pluginDirectoryCandidate).exists()) {
            throw new IllegalUserActionException(UIText.DE("Das Verzeichnis f\u00fcr die ERiC-Plugins konnte nicht gefunden werden!"));
        }
        this.jre32Binary = jre32BinaryCandidate;
        this.pluginDirectory = pluginDirectoryCandidate;
        this.ericServiceEnabled = (boolean) map.get("ericServiceEnabled");
    }

    /**
     * Descriptor object for an ERiC plugin version.
     */
    public static final class EricVersionDescriptor {
        private final String version;
        private final String description;
        private final File file;

        private EricVersionDescriptor(String version, String description, File file) {
            this.version = version;
            this.description = description;
            this.file = file;
        }

        @Nullable
        public File getFile() {
            return file;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        @Nullable
        public String getVersion() {
            return version;
        }
    }
}
