package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.util.ImportHandlerKey;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.server.model.xml.LegacyXMLUpdateHandler;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.modelaccess.SarahDirectWriteAccess;
import com.calnolio.sarah.shared.update.UpdateInfoMessageUtil.UpdateInfoMessageType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-thread restore context. Constructing one binds it to the constructing thread until kill is
 * called. Restored objects keep the object IDs of the backup, so references read from the XML are
 * resolved through the identifiable manager.
 */
public class XMLRestoreContext {

    /**
     * Told once when the restore has run all its sequences.
     */
    @FunctionalInterface
    public interface RestoreFinishedListener {

        void restoreFinished(XMLRestoreContext context) throws DatabaseException;
    }

    /**
     * Named values that live only as long as the restore.
     */
    public static class TransientCache {

        private final Map<String, Object> properties = new HashMap<>();

        public boolean containsPeroperty(String key) {
            return properties.containsKey(key);
        }

        public void putProperty(String key, Object value) {
            properties.put(key, value);
        }

        public Object getProperty(String key) {
            return properties.get(key);
        }

        public Object removeProperty(String key) {
            return properties.remove(key);
        }
    }

    private static final ThreadLocal<XMLRestoreContext> CURRENT = new ThreadLocal<>();

    private final RestoreFile restoreFile;
    private final LegacyXMLUpdateHandler legacyUpdateHandler;
    private final TransientCache transientCache = new TransientCache();
    private final List<RestoreFinishedListener> restoreFinishedListeners = new ArrayList<>();
    private final Map<UpdateInfoMessageType, List<Data>> infoMessages = new EnumMap<>(UpdateInfoMessageType.class);
    private final Map<Long, Object> importObjects = new HashMap<>();
    private final Map<ImportHandlerKey, Object> importHandlers = new HashMap<>();
    private ModuleIMDB imdb;

    public XMLRestoreContext(@NotNull RestoreFile restoreFile, @NotNull LegacyXMLUpdateHandler legacyUpdateHandler) {
        this.restoreFile = restoreFile;
        this.legacyUpdateHandler = legacyUpdateHandler;
        CURRENT.set(this);
    }

    public static XMLRestoreContext current() {
        XMLRestoreContext current = CURRENT.get();
        // No context is bound on this thread outside a restore.
        if (current == null) {
            throw new IllegalStateException("Can only be called by restoring models!!");
        }
        return current;
    }

    public static boolean exists() {
        return CURRENT.get() != null;
    }

    public RestoreFile getRestoreFile() {
        return restoreFile;
    }

    public LegacyXMLUpdateHandler getLegacyUpdateHandler() {
        return legacyUpdateHandler;
    }

    public TransientCache getTransientCache() {
        return transientCache;
    }

    public void registerRestoreFinishedListener(@NotNull RestoreFinishedListener listener) {
        restoreFinishedListeners.add(listener);
        // the database of the restore, in whose access the listeners run at the end
        if (imdb == null && Transaction.getNullableCurrent() != null) {
            imdb = Transaction.getNullableCurrent().getIMDB();
        }
    }

    public void addInfoMessage(@NotNull UpdateInfoMessageType type, @NotNull Data message) {
        infoMessages.computeIfAbsent(type, t -> new ArrayList<>()).add(message);
    }

    /**
     * Ends the restore: the restore finished listeners run (in the order they were registered; one
     * registered meanwhile runs too), then the collected info messages are returned.
     */
    public Map<UpdateInfoMessageType, List<Data>> getInfoMessages() throws DatabaseException {
        if (imdb != null && Transaction.getNullableCurrent() == null) {
            // they change the restored model, so they run in a write access on it
            try {
                imdb.getDatabaseAccessExecutor().execute(SarahDirectWriteAccess.createSarahDirectWriteAccess("Administrator", "restoreFinished",
                        (DatabaseAccess.Executable) this::runRestoreFinishedListeners));
            } catch (DatabaseAccessException | TimeoutException e) {
                throw e.getCause() instanceof DatabaseException ? (DatabaseException) e.getCause() : new DatabaseException(e);
            }
        } else {
            runRestoreFinishedListeners();
        }
        return infoMessages;
    }

    private void runRestoreFinishedListeners() throws DatabaseException {
        for (int i = 0; i < restoreFinishedListeners.size(); i++) {
            restoreFinishedListeners.get(i).restoreFinished(this);
        }
        restoreFinishedListeners.clear();
    }

    /**
     * Unbinds the context of the calling thread, so it must run on the thread that constructed it.
     */
    public void kill() {
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    /**
     * The software version that wrote the file being restored; null outside a restore.
     */
    @Nullable
    public static SoftwareVersion getRestoreFileSoftwareVersion() {
        return exists() ? current().restoreFile.getMetaInfo().getSoftwareVersion() : null;
    }

    public static Identifiable getIdentifiable(@NotNull LNElement element, @NotNull String oidAttribute)
            throws IdentifiableNotFoundException {
        return IdentifiableManager.current().getIdentifiable(XMLUtil.getLong(element, oidAttribute));
    }

    public static Identifiable getIdentifiableThrowRuntimeException(@NotNull LNElement element, @NotNull String oidAttribute) {
        return getIdentifiableThrowRuntimeException(XMLUtil.getLong(element, oidAttribute));
    }

    public static Identifiable getIdentifiableThrowRuntimeException(long oid) {
        return IdentifiableManager.current().getIdentifiableThrowRuntimeException(oid);
    }

    public static void putImportObject(long oid, @NotNull Object object) {
        current().importObjects.put(oid, object);
    }

    @Nullable
    public static Object getImportObjectFor(long oid) {
        return current().importObjects.get(oid);
    }

    public static void putImportHandler(@NotNull ImportHandlerKey key, @NotNull Object handler) {
        current().importHandlers.put(key, handler);
    }

    @Nullable
    public static Object getImportHandlerFor(@NotNull ImportHandlerKey key) {
        return current().importHandlers.get(key);
    }
}
