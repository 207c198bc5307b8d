/*
 * Decides per file context type whether a file name may be uploaded, using one predicate per type
 * from a map copied at construction.
 */
package com.calnolio.sarah.server.file.io;

import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class UploadAccessHandler {

    public static final Predicate<String> DENY = fileName -> false;
    public static final Predicate<String> ALLOW = fileName -> true;

    private final Map<FileContextType, Predicate<String>> predicatesByContextType;

    public UploadAccessHandler(Map<FileContextType, Predicate<String>> predicatesByContextType) {
        // The copy keeps later changes to the caller's map from affecting decisions.
        this.predicatesByContextType = new HashMap<>(predicatesByContextType);
    }

    public boolean isUploadAllowed(@NotNull FileContainer fileContainer) {
        FileTransmissionContext transmissionContext = fileContainer.getFileTransmissionContext();
        // The name comes from the file in the transmission context, not from the container's own
        // file name.
        String fileName = transmissionContext.getFile().getFileName().toString();
        return isUploadAllowed(fileName, transmissionContext.getContextType());
    }

    public boolean isUploadAllowed(@NotNull String fileName, @NotNull FileContextType contextType) {
        // Types missing from the map fall back to DENY, so an unconfigured context rejects every
        // upload.
        Predicate<String> accessPredicate = predicatesByContextType.getOrDefault(contextType, DENY);
        return accessPredicate.test(fileName);
    }
}
