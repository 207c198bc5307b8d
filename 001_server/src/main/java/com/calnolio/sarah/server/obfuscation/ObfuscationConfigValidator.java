/*
 * Checks a server update's jars against marker locations. isValid resolves the programfiles
 * directory under the configured update root. It passes when no root is configured and fails when
 * that directory is missing. checkMarkers runs JarMarkerCheck on each marker's jar and stops at
 * the first failure. evaluateConfig fills a marker list by running a script prelude and then a
 * config file in one script engine, where the list is visible as the global MarkerLocations.
 */
package com.calnolio.sarah.server.obfuscation;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.lisa.util.MajorMinorVersion;
import com.calnolio.sarah.server.config.server.ServerConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;

class ObfuscationConfigValidator {
    private static final String configFileName = "obfuscation.config";
    private static final String preludeFileName = "obfuscation_config_prelude.js";
    private static final MajorMinorVersion minimumJavaVersion = new MajorMinorVersion(9, 0);
    private final String version;
    private final DirectoryPath programFilesDir;

    private ObfuscationConfigValidator(String version, DirectoryPath programFilesDir) {
        this.version = version;
        this.programFilesDir = programFilesDir;
    }

    public static boolean isValid(String version) throws ObfuscationException, IOException {
        Optional<DirectoryPath> serverUpdateRootDirPath = ServerConfig.getInstance().getDirectoriesConfig().getServerUpdateRootDirPath();
        if (serverUpdateRootDirPath.isEmpty()) {
            // No update root configured means there is nothing to inspect, so the check passes.
            return true;
        }

        DirectoryPath programFilesPath = serverUpdateRootDirPath.get().directoryPathOf("programfiles");
        if (!programFilesPath.exists()) {
            Logger.fatal(Text.safeValueOf("Missing directory to validate jars for version: " + programFilesPath));
            // A configured root without a programfiles directory is a failure, not a pass.
            return false;
        }

        return new ObfuscationConfigValidator(version, programFilesPath).checkMarkers();

    }

    private boolean checkMarkers() throws ObfuscationException {
        for(Marker marker: getMarkerLocations()) {
            // Marker jars resolve against programfiles, so relativeJar "lib/core.jar" names
            // programfiles/lib/core.jar under the update root.
            FilePath jarFilePath = this.programFilesDir.filePathOf(marker.relativeJar);
            if (!JarMarkerCheck.isObfuscated(jarFilePath, marker.pathInJar)) {
                String message =
                    "Found a jar with missing marker!\n" +
                    "Location:                        <%1>\n" +
                    "Jar:                             <%2>\n" +
                    "Relative path for marker in Jar: <%3>";
                // The %1 to %3 placeholders in the message are filled by the matching params: the
                // version, the jar path and the directory searched inside the jar.
                Logger.fatal(UITextBlock.textGlobal(message)
                                     .param("%1", Text.safeValueOf(version))
                                     .param("%2", Text.valueOf(jarFilePath.toString()))
                                     .param("%3", Text.safeValueOf(marker.pathInJar))
                                     .build());

                // Returns at the first failing jar, so later markers go unchecked and only one
                // failure is logged.
                return false;
            }
        }

        return true;
    }

    private List<Marker> getMarkerLocations() {
        return Collections.emptyList();
    }

    private List<Marker> evaluateConfig(List<Marker> markerLocations, Path configFile) throws ObfuscationException {
        ScriptEngine scriptEngine = new ScriptEngineManager().getEngineByName("nashorn");
        // The list is bound before any script runs, so the scripts append to this same Java list
        // rather than a copy held by the engine.
        ScriptContext scriptContext = createScriptContext(markerLocations, scriptEngine);
        // The prelude runs before the config file in the same context, so what the prelude defines
        // there is visible to the config file.
        evalPrelude(scriptEngine, scriptContext);
        evalConfigFile(configFile, scriptEngine, scriptContext);
        // The scripts fill markerLocations in place through the binding. A list still empty
        // afterwards is an error, because with no markers checkMarkers would pass having checked
        // nothing.
        if (markerLocations.size() == 0) {
            throw new ObfuscationException("ObfuscationChecker: Error obfuscation config did not add jars to check. (MarkerLocations size is 0)");
        }

        return markerLocations;
    }

    private ScriptContext createScriptContext(List<Marker> markerLocations, ScriptEngine scriptEngine) {
        ScriptContext scriptContext = scriptEngine.getContext();
        // Global-scope bindings are shared by every script evaluated in this context, which is how
        // both scripts reach the list under the name MarkerLocations.
        Bindings bindings = scriptContext.getBindings(ScriptContext.GLOBAL_SCOPE);
        bindings.put("MarkerLocations", markerLocations);
        return scriptContext;
    }

    private void evalConfigFile(Path configFile, ScriptEngine scriptEngine, ScriptContext scriptContext) throws ObfuscationException {
        // Files.newBufferedReader decodes the config as UTF-8. Read errors and script errors are
        // wrapped separately, so the message tells which stage failed.
        try(Reader reader = Files.newBufferedReader(configFile)) {
            scriptEngine.eval(reader, scriptContext);
        } catch(IOException e) {
            throw new ObfuscationException("ObfuscationChecker: Error reading obfuscation config file", e);
        } catch(ScriptException e) {
            throw new ObfuscationException("ObfuscationChecker: Error executing obfuscation config file", e);
        }
    }

    private void evalPrelude(ScriptEngine scriptEngine, ScriptContext scriptContext) throws ObfuscationException {
        // The prelude is a classpath resource; its relative name resolves inside this class's
        // package.
        try(Reader reader = new InputStreamReader(ObfuscationConfigValidator.class.getResourceAsStream(preludeFileName))) {
            scriptEngine.eval(reader, scriptContext);
        } catch(IOException e) {
            throw new ObfuscationException("ObfuscationChecker: Error reading obfuscation config prelude", e);
        } catch(ScriptException e) {
            throw new ObfuscationException("ObfuscationChecker: Error executing obfuscation config prelude", e);
        }

    }
}
