/*
 * Decides whether one jar passes a marker test: the entry named by presentMarkerEntry must exist
 * under a given directory inside the jar, and the one named by absentMarkerEntry must not.
 */
package com.calnolio.sarah.server.obfuscation;

import com.calnolio.file.FilePath;
import com.calnolio.file.JdkFileBridge;

import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import ln.base_data.text.Text;
import ln.base_log.Logger;

class JarMarkerCheck {
    private final FilePath jarFile;
    private final String directoryInJar;
    static final String presentMarkerEntry = "DummyObfuscationCheck$IShouldBeFoundEvenInObfuscatedCode.class";
    static final String absentMarkerEntry = "DummyObfuscationCheck$IShouldNotBeFoundInObfuscatedCode.class";

    private JarMarkerCheck(FilePath jarFile, String directoryInJar) {
        this.jarFile = jarFile;
        this.directoryInJar = directoryInJar;
    }

    public static boolean isObfuscated(FilePath path, String directoryInJar) {
        JarMarkerCheck jarMarkerCheck = new JarMarkerCheck(path, directoryInJar);
        // Both conditions must hold, and && skips the second lookup when the present marker is
        // already missing.
        return jarMarkerCheck.entryExists(presentMarkerEntry) && !jarMarkerCheck.entryExists(absentMarkerEntry);
    }

    private boolean entryExists(String entry) {
        // Each lookup opens and closes its own JarFile, so a passing check reads the jar twice.
        try(JarFile jarFile = new JarFile(JdkFileBridge.toJdkPath(this.jarFile).toFile())) {
            JarEntry jarEntry = jarFile.getJarEntry(entryPath(entry));
            return jarEntry != null;
        } catch(IOException e) {
            Logger.fatal(Text.valueOf("entryExits IOException"), e);
            // A jar that cannot be opened is logged and treated as lacking the entry.
            return false;
        }
    }

    private String entryPath(String entry) {
        // With directoryInJar "com/acme/check", the lookup name is "com/acme/check/" followed by
        // the entry, and it must match a jar entry name exactly.
        return directoryInJar + "/" + entry;
    }
}
