package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.TempFile;

import ln.expression.parser.ParseException;

import org.jetbrains.annotations.NotNull;

/**
 * Reacts to a changed temporary file; a failing update surfaces to the caller as a ParseException.
 */
public interface TempFileChangeHandler {

    /**
     * Handles a change of the given temporary file.
     *
     * @param context  the current UI context
     * @param tempFile the temporary file that changed
     * @throws ParseException Any exception during the update process
     */
    boolean handleTempFileChanged(@NotNull UIContext context, @NotNull TempFile tempFile) throws ParseException;
}
