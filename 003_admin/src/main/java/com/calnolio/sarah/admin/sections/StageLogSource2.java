/*
 * Serves a single LogSource that merges the server's log entries from a LogEntryDataModel with
 * stage log lines downloaded as a file. The constructor starts two independent loads: the data
 * model through DataModelAccess.getAsynchronous, which reports back through done or failed, and
 * the stage log download as a ThreadPool task. Both results are stored under lock, and until both
 * exist the source returns an empty list and a loading name. Once the model arrives, this object
 * registers as its listener and relays each model event to its LogSourceListeners. Each finished
 * load fires a total change on the Swing thread, and the clear methods go to the bridge's virtual
 * socket.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.log.StageLogEntry;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.AsynchronousExecutionObserver;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.datamodel.LogEntryDMG;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.LogEntryDataModel;
import com.calnolio.sarah.shared.datamodel.LogEntryDataModelEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_log.LogEntryIF;
import ln.base_log.LogSource;
import ln.base_log.LogSourceListener;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Liefert die Log-Einträge des Servers zusammen mit den Stage-Logs
 *
 */
class StageLogSource2 implements LogSource, DataModelListener, AsynchronousExecutionObserver {

    /**
     * Listeners are notified in the order they were registered.
     */
    private final List<LogSourceListener> logListeners = new ArrayList<>();
    /**
     * Remains null until done runs on the Swing thread.
     */
    private LogEntryDataModel logEntryDataModel;
    /**
     * Remains null until loadStageLogs finishes; after that it holds a list even when loading
     * failed.
     */
    private List<StageLogEntry> stageLogEntries;
    /**
     * Guards both loaded fields, which are written from the Swing thread and the pool thread.
     */
    private final Object lock = new Object();

    StageLogSource2(UIContext uiContext) {
        // The data model and the stage logs load independently and may finish in either order; the
        // merged view appears only after both have arrived.
        DataModelAccess.getAsynchronous(this, LogEntryDMG.class, new DataModelGeneratorParameter(LogEntryDMG.class));
        ThreadPool.getInstance().schedule(() -> loadStageLogs(uiContext));
    }

    @Override
    public List<? extends LogEntryIF> getLogEntries() {
        synchronized(lock) {
            // With either part missing, nothing is returned, so callers never see half of the
            // merged log.
            if(logEntryDataModel == null || stageLogEntries == null) {
                return Collections.emptyList();
            }
            // Builds a new list on every call, with the model's entries first and the stage
            // entries appended unsorted; for example, 3 model entries and 2 stage lines give 5
            // entries, with the model's 3 first.
            List<LogEntryIF> logEntries = new ArrayList<>(logEntryDataModel.getLogEntries());
            logEntries.addAll(stageLogEntries);
            return logEntries;
        }
    }

    @Override
    public void clearLogEntries() {
        // Clearing is delegated to the server through the virtual socket; the stage entries held
        // here are not changed by this call.
        getAccessBridge().getVirtualSocket().clearLogEntries();
    }

    @Override
    public void clearLogEntries(String s) {
        getAccessBridge().getVirtualSocket().clearLogEntries(s);
    }

    @Override
    public void clearLogEntries(List<? extends LogEntryIF> list) {
        getAccessBridge().getVirtualSocket().clearLogEntries(list);
    }

    @NotNull
    @Override
    public Data<?> getSourceName() {
        synchronized (lock) {
            // Uses the same null check as getLogEntries, so the name switches from the loading
            // text exactly when entries become available.
            if(logEntryDataModel == null || stageLogEntries == null) {
                return UIText.DE("Lade vom Server...");
            }
            return UIText.DE("Sarah-Protokolldatei");
        }
    }

    @Override
    public void addLogSourceListener(LogSourceListener logSourceListener) {
        logListeners.add(logSourceListener);
    }

    @Override
    public void removeLogSourceListener(LogSourceListener logSourceListener) {
        logListeners.remove(logSourceListener);
    }

    @Override
    public void done(Object o) {
        // The field assignment and listener registration run on the Swing thread under lock;
        // notifyTotalChange runs after the lock is released.
        LNSwingUtilities.invokeLater(() ->{
            synchronized (lock){
                logEntryDataModel = (LogEntryDataModel)o;
                DataModelAccess.addDataModelListener(logEntryDataModel, this);
            }
            notifyTotalChange();
        });
    }

    @Override
    public void failed(Throwable t) {
        // Only logs the error; logEntryDataModel stays null, so getLogEntries keeps returning an
        // empty list and the name keeps the loading text.
        Logger.fatal(Text.valueOf("Could not fetch SatahLogFile"), t);
    }

    @Override
    public void dataModelChanged(DataModelEvent dataModelEvent) {
        // Action types map to listener calls: 1 appended, 4 entries deleted, 3 category deleted, 2
        // total change; any other value throws.
        assert dataModelEvent instanceof LogEntryDataModelEvent;
        LogEntryDataModelEvent event = (LogEntryDataModelEvent) dataModelEvent;
        switch (event.getActionType()) {
            case 1: // entries appended
                notifyEntriesAppended(event.getLogEntries());
                break;
            case 4: // entries deleted
                notifyEntriesDeleted(event.getLogEntries());
                break;
            case 3: // category deleted
                notifyCategoryDeleted(event.getCategory());
                break;
            case 2: // total change
                notifyTotalChange();
                break;
            default:
                throw new RuntimeException("shn");
        }

    }

    /**
     * The entries from the event are passed on unchanged to every registered listener.
     */
    private void notifyEntriesAppended(List<? extends LogEntryIF> entries) {
        for(LogSourceListener logListener : logListeners) {
            logListener.logEntriesAppended(entries);
        }
    }

    private void notifyCategoryDeleted(String category) {
        for(LogSourceListener logListener : logListeners) {
            logListener.logCategoryDeleted(category);
        }
    }

    private void notifyEntriesDeleted(List<? extends LogEntryIF> entries) {
        for(LogSourceListener logListener : logListeners) {
            logListener.logEntriesDeleted(entries);
        }
    }

    private void notifyTotalChange() {
        for(LogSourceListener logListener : logListeners) {
            logListener.logTotalChange();
        }
    }

    private void loadStageLogs(UIContext uiContext) {
        final List<StageLogEntry> newStageLogEntries = new ArrayList<>();
        try {
            AdminSessionPlainServlet servlet = ServletAccess.get(AdminSessionPlainServlet.class);
            // The servlet returns a server path, which the file download service stores as a local
            // temp file.
            String path = servlet.executeDownloadStageLogEntries();
            File f = getAccessBridge().getFileDownloadService().downloadAndSaveToTempFile(uiContext, path, 0L, false, true);

            try(LineNumberReader reader = new LineNumberReader(new BufferedReader(new FileReader(f)))) {
                for(String line; (line = reader.readLine()) != null;) {
                    // isBlank also skips lines made only of whitespace, so each remaining line
                    // becomes exactly one StageLogEntry.
                    if(line.isBlank()) {
                        continue;
                    }
                    newStageLogEntries.add(new StageLogEntry(line));
                }
            } finally {
                // The temp file is removed even when reading fails; if deletion fails now, it is
                // scheduled for removal at JVM exit.
                if(!f.delete()) {
                    f.deleteOnExit();
                }
            }

        } catch (ServerAccessException | IOException e) {
            // After an error, the list keeps any lines read before it, or stays empty if the
            // failure came before reading.
            Logger.fatal(VarChar.valueOf("error reading server stage logs"), e);
        }
        // The list is assigned even after an error, so the source leaves its loading state either
        // way.
        synchronized (lock) {
            stageLogEntries = newStageLogEntries;
        }
        // Listeners are notified on the Swing thread, because this method runs on a pool thread.
        LNSwingUtilities.invokeLater(this::notifyTotalChange);
    }

    /**
     * Returns a {@link SarahAccessBridge} instance.
     */
    private static SarahAccessBridge getAccessBridge() {
        // Obtains the SarahAccessBridge singleton inside AccessController.doPrivileged, so the
        // lookup runs with this class's own permissions.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
