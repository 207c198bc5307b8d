package com.calnolio.sarah.server.config;

import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.shared.misc.SystemDatabaseAccessException;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import ln.base_data.text.Name;
import ln.imdb.DatabaseAccess;
import ln.imdb.ModuleIMDB;
import ln.imdb.ReadAccess;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The databases of the server itself: the system database (configuration, license, change events,
 * root {@link SystemDatabaseRoot}), the user database (the server administrators) and the OTP database
 * (the key of the one-time passwords). Accesses to them run through the methods here; an access
 * already running on the database is joined instead of starting a new one.
 */
public final class SystemDatabase {

    /**
     * The directory of the system database.
     */
    public static final File SYSTEM_DB = SarahPathes.getInstance().getConfigDir();

    /**
     * The file the system database is stored in.
     */
    public static final File SYSTEM_DB_FILE = new File(SYSTEM_DB, "system_db.lnconf");

    /**
     * Accepts every file of the local data but the system database file.
     */
    public static final FileFilter ALL_FILES_EXCEPT_SYSTEM_DB = file -> !file.getAbsoluteFile().equals(SYSTEM_DB_FILE.getAbsoluteFile());

    public static final String SYSTEM_DATABASE = "system_db";
    public static final String USER_DATABASE = "user_db";
    public static final String OTP_DATABASE = "otp_db";

    private static volatile SystemDatabase instance;

    private final Map<String, ModuleIMDB> databases = new ConcurrentHashMap<>();

    private SystemDatabase() {
        for (String name : new String[]{SYSTEM_DATABASE, USER_DATABASE, OTP_DATABASE}) {
            databases.put(name, new ModuleIMDB(new ModelKey(Name.valueOf(ModelKey.makeValid(name))), ModuleIMDB.BASE_MODULE_ID, null));
        }
    }

    @NotNull
    public static SystemDatabase getInstance() {
        SystemDatabase result = instance;
        if (result == null) {
            synchronized (SystemDatabase.class) {
                if (instance == null) {
                    SystemDatabase created = new SystemDatabase();
                    instance = created;
                    created.initRoots();
                }
                result = instance;
            }
        }
        return result;
    }

    /**
     * @param name one of {@link #SYSTEM_DATABASE}, {@link #USER_DATABASE}, {@link #OTP_DATABASE}
     */
    @NotNull
    public ModuleIMDB getDatabase(@NotNull String name) {
        ModuleIMDB imdb = databases.get(name);
        if (imdb == null) {
            throw new IllegalArgumentException("No system database named " + name);
        }
        return imdb;
    }

    /**
     * @return the server administrator: the first user of the user database, null if there is none
     */
    @Nullable
    public User getAdminUser() {
        return executeReadAccessOnUserIMDB(() -> {
            Iterator<User> users = UserModelHolder.current().getUserModel().getUserIterator();
            return users.hasNext() ? users.next() : null;
        });
    }

    /**
     * Fills the new system and OTP databases with empty roots.
     */
    private void initRoots() {
        execute(getDatabase(SYSTEM_DATABASE), true, () -> {
            getDatabase(SYSTEM_DATABASE).setRoot(new SystemDatabaseRoot());
            return null;
        });
        execute(getDatabase(OTP_DATABASE), true, () -> {
            getDatabase(OTP_DATABASE).setRoot(new OTPRoot(new LNElement("")));
            return null;
        });
    }

    public static <T> T ensureReadAccessOnSystemIMDB(@NotNull Supplier<T> supplier) {
        SystemDatabase db = getInstance();
        return db.execute(db.getDatabase(SYSTEM_DATABASE), false, supplier);
    }

    public static void ensureReadAccessOnSystemIMDB(@NotNull Runnable runnable) {
        ensureReadAccessOnSystemIMDB(toSupplier(runnable));
    }

    public static <T> T ensureWriteAccessOnSystemIMDB(@NotNull Supplier<T> supplier) {
        SystemDatabase db = getInstance();
        return db.execute(db.getDatabase(SYSTEM_DATABASE), true, supplier);
    }

    public static void ensureWriteAccessOnSystemIMDB(@NotNull Runnable runnable) {
        ensureWriteAccessOnSystemIMDB(toSupplier(runnable));
    }

    public static <T> T executeReadAccessOnUserIMDB(@NotNull Supplier<T> supplier) {
        SystemDatabase db = getInstance();
        return db.execute(db.getDatabase(USER_DATABASE), false, supplier);
    }

    public static void executeReadAccessOnUserIMDB(@NotNull Runnable runnable) {
        executeReadAccessOnUserIMDB(toSupplier(runnable));
    }

    public static <T> T executeWriteAccessOnUserIMDB(@NotNull Supplier<T> supplier) {
        SystemDatabase db = getInstance();
        return db.execute(db.getDatabase(USER_DATABASE), true, supplier);
    }

    public static void executeWriteAccessOnUserIMDB(@NotNull Runnable runnable) {
        executeWriteAccessOnUserIMDB(toSupplier(runnable));
    }

    private static Supplier<Object> toSupplier(Runnable runnable) {
        return () -> {
            runnable.run();
            return null;
        };
    }

    /**
     * Runs the supplier in an access on the database. An access of this thread already running on it
     * is joined (a write access also serves reads).
     *
     * @throws SystemDatabaseAccessException if the access fails
     */
    private <T> T execute(@NotNull ModuleIMDB imdb, boolean write, @NotNull Supplier<T> supplier) {
        DatabaseAccess<?> current = DatabaseAccess.getNullableCurrent();
        if (current != null && current.getIMDB() == imdb && (!write || current instanceof WriteAccess)) {
            return supplier.get();
        }
        String name = "SystemDatabase:" + imdb.getModelKey();
        DatabaseAccess<T> access = write
                ? new WriteAccess<T>(name) {
                    @Override
                    protected void execute() {
                        setResult(supplier.get());
                    }
                }
                : new ReadAccess<T>(name) {
                    @Override
                    protected void execute() {
                        setResult(supplier.get());
                    }
                };
        try {
            return imdb.getDatabaseAccessExecutor().execute(access);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SystemDatabaseAccessException(e);
        }
    }

}
