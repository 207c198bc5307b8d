package com.calnolio.sarah.server.config;

import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.io.temporary.TempDir;
import com.calnolio.sarah.server.config.container.SystemDatabaseRestoreContainer;
import com.calnolio.sarah.server.config.user.DefaultUserModelInitializer;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.shared.misc.SystemDatabaseAccessException;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.database.model.UserUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.imdb.Database;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseType;
import ln.imdb.IMDBRoot;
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
 * <p>
 * They are kept in {@link #SYSTEM_DB_FILE}: read back when first used (else built from the defaults),
 * written when the application runs and when it stops (see {@link #createApplicationStateListener()}).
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

    /**
     * The instance whose roots are being filled, seen only by the thread filling them (it holds the lock).
     */
    private static SystemDatabase filling;

    private final Map<String, ModuleIMDB> databases = new ConcurrentHashMap<>();

    private SystemDatabase() {
        for (String name : new String[]{SYSTEM_DATABASE, USER_DATABASE, OTP_DATABASE}) {
            ModelKey modelKey = new ModelKey(Name.valueOf(ModelKey.makeValid(name)));
            ModuleIMDB imdb = new ModuleIMDB(modelKey, ModuleIMDB.BASE_MODULE_ID, null);
            Database database = new Database(modelKey, DatabaseType.WRITE);
            database.addIMDB(imdb);
            if (USER_DATABASE.equals(name)) {
                // the module of the users' meta data, backed up with the users
                database.addIMDB(new ModuleIMDB(modelKey, UserUtil.USER_META_DATA_MODULE_ID, null));
            }
            databases.put(name, imdb);
        }
    }

    @NotNull
    public static SystemDatabase getInstance() {
        SystemDatabase result = instance;
        if (result == null) {
            synchronized (SystemDatabase.class) {
                if (instance == null && filling != null) {
                    // an access of the roots while they are filled
                    return filling;
                }
                if (instance == null) {
                    SystemDatabase created = new SystemDatabase();
                    filling = created;
                    try {
                        created.initRoots();
                    } finally {
                        filling = null;
                    }
                    instance = created;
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
     * Fills the new databases with their roots: read back from {@link #SYSTEM_DB_FILE} if it exists,
     * else the defaults (the user database then holds the master account).
     */
    private void initRoots() {
        TempDir tempDir = null;
        SystemDatabaseRestoreContainer backup = null;
        try {
            if (SYSTEM_DB_FILE.isFile()) {
                tempDir = DefaultTempDirManager.getInstance().createTempSubDir();
                backup = SystemDatabaseBackupRestoreUtil.restoreSystemDatabase(tempDir);
            }
            final SystemDatabaseRestoreContainer restored = backup;
            final LNElement xmlRoot = restored == null ? new LNElement("") : restored.getXmlRootElement();
            execute(getDatabase(USER_DATABASE), true, () -> {
                getDatabase(USER_DATABASE).setRoot(new UserDatabaseRoot(xmlRoot.getChild(UserDatabaseRoot.USER_MODEL_ELEMENT_NAME)));
                return null;
            });
            execute(getDatabase(SYSTEM_DATABASE), true, () -> {
                getDatabase(SYSTEM_DATABASE).setRoot(restored == null ? new SystemDatabaseRoot() : new SystemDatabaseRoot(this, restored));
                return null;
            });
            execute(getDatabase(OTP_DATABASE), true, () -> {
                getDatabase(OTP_DATABASE).setRoot(new OTPRoot(xmlRoot));
                return null;
            });
        } catch (IOException | DatabaseException e) {
            throw new SystemDatabaseAccessException(e);
        } finally {
            if (tempDir != null) {
                try {
                    DefaultTempDirManager.getInstance().deleteTempSubDir(tempDir);
                } catch (IOException e) {
                    Logger.fatal(e);
                }
            }
        }
    }

    /**
     * Writes the databases to {@link #SYSTEM_DB_FILE}, if they are in use.
     */
    public static void store() {
        if (instance == null) {
            return;
        }
        try {
            SystemDatabaseBackupRestoreUtil.createDatabaseBackup(SarahPathes.getInstance().getCurrentVersion());
        } catch (Exception e) {
            Logger.fatal(e);
        }
    }

    /**
     * Stores the databases when the application runs and before it stops; when it is disposed they
     * are dropped, so that a new start reads them back.
     */
    @NotNull
    public static ApplicationStateListener createApplicationStateListener() {
        return state -> {
            if (state == ApplicationState.RUNNING || state == ApplicationState.PREPARE_STOP) {
                store();
            } else if (state == ApplicationState.DISPOSING) {
                synchronized (SystemDatabase.class) {
                    instance = null;
                }
            }
        };
    }

    /**
     * The root of the user database: the user model of the server administrators.
     */
    static final class UserDatabaseRoot implements IMDBRoot, UserModelHolder {

        /** The name of the element that {@link UserModel#getXMLElementForSystemDB()} gives. */
        static final String USER_MODEL_ELEMENT_NAME = "UserModel";

        private final UserModel userModel = new UserModel(200L);

        /**
         * @param userModelElement the stored user model, null for a new one with the master account
         */
        UserDatabaseRoot(@Nullable LNElement userModelElement) {
            new DefaultUserModelInitializer(userModelElement).init(userModel);
        }

        @Override
        public UserModel getUserModel() {
            return userModel;
        }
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
