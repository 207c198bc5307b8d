/*
 * Restore-only sequence step that runs, in one go, the finalizers collected under the named
 * XMLImportFinalizer this step creates; backup is refused.
 */
package com.calnolio.sarah.database.model.xml.sequences;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.IOException;

import ln.base_data.exception.LNCheckedException;

public class EventSourceLegacyXMLSequence extends DefaultXMLSequence {

    private static final String FINALIZER_NAME = "EventSourceLegacySequence";


    public EventSourceLegacyXMLSequence() {
        super("Event source legacy");

        // add finalizer to be called at the end of the restore
        new XMLImportFinalizer(FINALIZER_NAME);
    }

    public static XMLImportFinalizer currentEventSourceLegacyFinalizer() {
        return XMLImportFinalizer.current(FINALIZER_NAME);
    }

    @Override
    protected boolean doExecuteRestore(XMLSequence.RestoreContext ctx, RestoreFile restoreFile) throws IOException, LNCheckedException {
        // Hands control to the named finalizer's executeAllFinalizer; any exception it throws
        // propagates out of this restore step.
        currentEventSourceLegacyFinalizer().executeAllFinalizer();
        return true;
    }

    @Override
    protected boolean doExecuteBackup(XMLSequence.BackupContext ctx, BackupFile backupFile) throws IOException, LNCheckedException {
        // Calling backup on this sequence always fails, so it must not be part of a backup run.
        throw new UnsupportedOperationException("EventSourceLegacyXMLSequence is only for legacy case during restore");
    }
}
