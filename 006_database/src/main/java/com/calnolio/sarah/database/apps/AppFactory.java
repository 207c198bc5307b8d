/*
 * Builds persistent apps from blueprints, and re-applies blueprints to existing apps, by queuing
 * steps on a SequenceExecutor and running them together. The create paths first read the blueprint
 * and copy its meta info inside a write on the base IMDB. They then queue an app step, a
 * permission step, one create-or-restore step per module name and a final meta step. update does
 * the same for an existing app after locking and snapshotting its modules, and it deletes or later
 * replaces those modules depending on whether the model root is initialized. The module steps
 * share a mutable alias-to-module-ID map that the meta and rename steps read afterwards, and later
 * steps reach the app through an AppProvider.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.xml.IMDBBackupRestoreUtils;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.model.util.Sequence;
import com.calnolio.sarah.server.model.util.SequenceExecuteException;
import com.calnolio.sarah.server.model.util.SequenceExecutor;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahDirectWriteAccess;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import ln.base_concurrency.ThreadPool;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.permission.Permission;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.base_util.classloader.CustomerProgramFileClassLoader;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.DatabaseStates;
import ln.imdb.ExecutionOption;
import ln.imdb.IMDBBuilder;
import ln.imdb.ModuleIMDB;
import ln.imdb.ModuleIMDBInformation;
import ln.imdb.ModuleMetaInformation;
import ln.imdb.OwnerInformation;
import ln.imdb.SchemaMetaInformation;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;

import calnolio.api.rest.PersistentResourceRoot;
import calnolio.plaf.jre.service.imdb.module.ModuleClassLoader;

import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.factory.Maps;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for {@link PersistentApp} that creates apps from blueprints and re-applies blueprints to existing apps.
 *
 * All operations are wrapped in {@link SequenceExecutor sequences}. Sequences provide the ability to specify {@code undo}
 * handlers and implement a rollback strategy on error.
 */
public final class AppFactory {
    /**
     * Only static members; no instance is ever built.
     */
    private AppFactory() {}

    /**
     * Only for database import: fails if the model root is already initialized. For creating a PersistentApp, use
     * {@link #create(ModuleOwner, Supplier)}.
     */
    @Deprecated
    public static PersistentApp createLegacy(@Nullable ModuleOwner owner) {
        // The legacy path uses neither sequences nor a blueprint, so it is allowed only while the
        // model root is not yet initialized; once it is, the call throws IllegalStateException.
        if (ModelRoot.current().isInitialized()) {
            throw new IllegalStateException("only for database import");
        }

        // The cast makes Java pick the PersistentApp constructor overload that takes a Blueprint,
        // with null as its value.
        return new PersistentApp(owner, (Blueprint)null);
    }

    /**
     * Creates a new App from a blueprint. The owner is created by the given creator once the app exists.
     */
    public static <E extends ModuleOwner> E create(ModuleOwnerCreator<E> ownerCreator, Supplier<Blueprint> blueprintSupplier) throws SequenceExecuteException {
        // No preset owner and no backups, so every module named in the blueprint is created from
        // scratch, and the owner is whatever the creator returns once the app exists.
        return createApp(null, ownerCreator, blueprintSupplier, Collections.emptyList());
    }

    public static PersistentApp create(@NotNull ModuleOwner owner, Supplier<Blueprint> blueprintSupplier) throws SequenceExecuteException {
        // A one-element array lets the lambda below hand the new app out, because captured locals
        // must be effectively final.
        PersistentApp[] results = new PersistentApp[1];

        // The creator builds no owner here: it records the app and returns the given owner, which
        // AppCreateSequence then sets on the app. Because null is passed as the preset owner, the
        // app is first constructed without one.
        createApp(null, app -> {
            results[0] = app;
            return owner;
        }, blueprintSupplier, Collections.emptyList());

        // Filled inside AppCreateSequence.execute; reached only when executor.execute returned
        // without throwing.
        return results[0];
    }

    /**
     * Updates an existing App from a blueprint with the full creation process to ensure data consistency.
     *
     * @param userName         the current username
     * @param baseModelKey     the model key of the base
     * @param app              the app to update
     * @param file             the blueprint to apply
     */
    public static void update(String userName, ModelKey baseModelKey, PersistentApp app, File file) throws IOException, SequenceExecuteException {
        // Read meta information from blueprint file
        BlueprintMetaInformation metaInfo = BlueprintMetaInformation.readMetaInformation(file);
        // Compares the file's header with a transient copy of the header stored with the app's
        // current blueprint. Equal headers return at once, so nothing is locked, snapshotted or
        // executed.
        if (Util.equals(metaInfo.getFileHeader(), app.getBlueprint().getBlueprintMetaInformation().getPersistentIDEHeader().createTransient())) {
            // Skip the update if the blueprint file has the same header as the app's current blueprint.
            return;
        }

        // Build sequence container for our update operation
        PersistentApp persistentApp = app;
        // Wraps the existing app so the permission, meta and rename steps can reach it through
        // AppProvider. Its cleanup notifies the app's owner only after a successful run.
        AppHolderSequence appHolderSequence = new AppHolderSequence(persistentApp);

        // The app's old alias-to-ID map; its entries drive locking, snapshots, deletion and
        // renaming, while modulesInBlueprint drives creation and restore.
        Map<Name, Int32> aliasToModuleID = persistentApp.getAliasToModuleIDMap();
        Collection<Name> existingModules = aliasToModuleID.keySet();
        Collection<Name> modulesInBlueprint = metaInfo.getModuleNames();

        // Steps are added in the order they depend on each other: lock, permissions, snapshot,
        // delete, restore or create, meta, rename.
        SequenceExecutor executor = new SequenceExecutor();
        executor.addSequence(appHolderSequence);

        // While updating, lock all existing modules against parallel changes
        for (Int32 id : aliasToModuleID.values()) {
            // One lock step for each existing module ID. A module that is running at that moment
            // makes its step throw, and each lock step's cleanup resets the block state whatever
            // the outcome.
            executor.addSequence(new BlockStateSequence(baseModelKey, id));
        }

        // writeInTransaction is false, so the permission change runs directly in the caller's
        // context instead of through runWriteOnBase; createApp passes true.
        executor.addSequence(new PermissionSequence(baseModelKey, userName, appHolderSequence, metaInfo.getRoleIdentifiers(), false));

        // Back up existing modules that are still in the blueprint; they are restored from these backups below
        Map<Name, SnapshotSequence> module2OldModuleInfoForBackup = Maps.mutable.empty();
        // Only modules kept by the blueprint get a snapshot. Example: the app has A and B, the
        // blueprint has B and C, so only B is snapshotted; B is restored and C created below, and
        // A gets no restore step.
        for (Map.Entry<Name, Int32> e : aliasToModuleID.entrySet()) {
            if (modulesInBlueprint.contains(e.getKey())) {
                Name key = e.getKey();
                Int32 value = e.getValue();
                // Only constructed here. ModuleRestoreSequence reads its files later, and the
                // getters throw if this step has not executed by then.
                SnapshotSequence oldModuleInfo = new SnapshotSequence(baseModelKey, value, userName);
                executor.addSequence(oldModuleInfo);
                module2OldModuleInfoForBackup.put(key, oldModuleInfo);
            }
        }

        // During database initialization, delete all existing modules so they can be restored under their old IDs.
        if (!ModelRoot.current().isInitialized()) {
            // Only while the model root is not initialized: every existing module, including ones
            // dropped from the blueprint, gets a delete step queued after the snapshots, so the
            // restore below can reuse its old ID.
            for (Map.Entry<Name, Int32> e : aliasToModuleID.entrySet()) {
                Int32 value = e.getValue();
                executor.addSequence(new DeleteModuleSequence(baseModelKey, value));
            }
        }

        // Restore modules that already exist in the App and create the ones that are only in the Blueprint.
        MutableMap<Name, Int32> aliasToModuleIDMap = Maps.mutable.empty();
        // For each module named in the blueprint, either restore or create. Both steps put the
        // resulting IMDB ID into aliasToModuleIDMap, which stays empty until the executor runs
        // them.
        for (Name moduleName : modulesInBlueprint) {
            Identifier schemaID = metaInfo.getModuleInformation(moduleName).getSchema();
            SchemaMetaInformation schemaMetaInformation = metaInfo.getSchemaInformation(schemaID);
            Binary schemaBinary = metaInfo.getSchemaBinary(schemaID);
            Text imdbBuilderClassName = schemaMetaInformation.getImdbBuilderClassName();
            // Read eagerly while queuing, once per loop pass, even for modules that are created
            // rather than restored; the create branch reads its main class lazily through a
            // supplier instead.
            AbstractMainClass mainClass = IDESerializationUtil.readExecutable(new FileInputStream(file)).findMainClass();

            if (existingModules.contains(moduleName)) {
                // Create from existing module previous to this update
                Int32 oldModuleId = ModelRoot.current().isInitialized() ? null : aliasToModuleID.get(moduleName);
                // oldModuleId holds the old ID only when the model root is not initialized,
                // because the old module is deleted in that case. Otherwise it is null, and
                // CleanupRenameSequence moves the new module onto the old ID afterwards.
                executor.addSequence(new ModuleRestoreSequence(schemaBinary, baseModelKey, userName, imdbBuilderClassName, schemaID, moduleName, module2OldModuleInfoForBackup.get(moduleName), aliasToModuleIDMap, mainClass, oldModuleId));
            } else {
                // Create from scratch, i.e. no existing module
                MainClassSupplier mainClassSupplier = () -> IDESerializationUtil.readExecutable(file).findMainClass();
                // Modules only in the blueprint are created empty and initialized; the supplier
                // defers reading the main class until the step runs.
                executor.addSequence(new ModuleCreateSequence(baseModelKey, userName, moduleName, schemaID, schemaBinary, mainClassSupplier, imdbBuilderClassName, aliasToModuleIDMap));
            }
        }

        // Apply main app meta info
        executor.addSequence(new MetaSequence(baseModelKey, userName, appHolderSequence, metaInfo, aliasToModuleIDMap, false));

        // Only when initialized. CleanupRenameSequence does nothing in execute and works in
        // cleanup after success. Example: alias B had ID 7 and the restore stored B→12, so cleanup
        // deletes 7, renames 12 to 7 and reapplies the meta info with B→7. For aliases dropped
        // from the blueprint the new map has no entry, so only the old module is deleted.
        if (ModelRoot.current().isInitialized()) {
            // Once the model is initialized, remove the old modules and rename the newly created ones to the old IDs.
            for (Map.Entry<Name, Int32> e : aliasToModuleID.entrySet()) {
                Int32 value = e.getValue();
                executor.addSequence(new CleanupRenameSequence(baseModelKey, value, aliasToModuleIDMap, e.getKey(), metaInfo, appHolderSequence));
            }
        }

        // Runs every queued step; the cleanups of the lock, snapshot, holder and rename steps
        // depend on whether the run succeeded.
        executor.execute();
    }

    /**
     * Like create(owner, ...), but the owner is also passed as the preset owner, so the app is
     * constructed with it. Modules whose alias matches a backup are restored from those files
     * instead of being created.
     */
    static PersistentApp createWithBackups(@NotNull ModuleOwner owner, Supplier<Blueprint> blueprintSupplier, List<BlueprintFiles> backupForRestore) throws SequenceExecuteException {
        PersistentApp[] results = new PersistentApp[1];

        createApp(owner, app -> {
            results[0] = app;
            return owner;
        }, blueprintSupplier, backupForRestore);


        return results[0];
    }

    /**
     * Shared body of all create paths. The blueprint is fetched and its meta info copied inside
     * one write on the base IMDB before any step exists; a failure there is wrapped in
     * SequenceExecuteException and nothing is executed.
     */
    private static <E extends ModuleOwner> E createApp(@Nullable E owner, @Nullable ModuleOwnerCreator<E> ownerCons, Supplier<Blueprint> blueprintSupplier, List<BlueprintFiles> backupForRestore) throws SequenceExecuteException {
        BlueprintMetaInformation[] metaInfos = new BlueprintMetaInformation[1];
        Blueprint[] blueprints = new Blueprint[1];

        SequenceExecutor executor = new SequenceExecutor();

        // Requires the current session to be a DatabaseUserSession; any other session type fails
        // the cast.
        DatabaseUserSession session = (DatabaseUserSession)SessionManager.currentSession();
        String userName = session.getSessionUser().getAnonymousUser();
        ModelKey baseModelKey = session.getModelKey();
        Blueprint blueprint;
        try {
            // Runs in a new write access, or inside the caller's write transaction when one is
            // open.
            runWriteOnBase(baseModelKey, userName, () -> {
                blueprints[0] = blueprintSupplier.get();
                metaInfos[0] = blueprints[0].getBlueprintMetaInformation().createTransient();
            });

            blueprint = blueprints[0];
        } catch (Exception e) {
            throw new SequenceExecuteException(e);
        }

        // The transient meta-info copy is what the steps below read; the live blueprint object is
        // kept only for reading main classes.
        BlueprintMetaInformation metaInfo = metaInfos[0];

        AppCreateSequence createSequence = new AppCreateSequence(owner, ownerCons, baseModelKey, userName, blueprint);
        executor.addSequence(createSequence);

        // A blueprint without modules gets only the app step: no permissions and no meta info are
        // applied.
        if (!metaInfo.getModuleNames().isEmpty()) {
            // writeInTransaction is true, so permission changes go through runWriteOnBase. The
            // step reads the app from createSequence, whose getApp throws unless the app step has
            // already executed.
            executor.addSequence(new PermissionSequence(baseModelKey, userName, createSequence, metaInfo.getRoleIdentifiers(), true));

            // Restore modules for which a backup is given, create all others from scratch.
            MutableMap<Name, Int32> aliasToModuleIDMap = Maps.mutable.empty();
            // Each module named in the blueprint becomes exactly one step, either a restore from a
            // matching backup or a fresh create.
            for (Name moduleName : metaInfo.getModuleNames()) {
                Identifier schemaID = metaInfo.getModuleInformation(moduleName).getSchema();
                SchemaMetaInformation schemaMetaInformation = metaInfo.getSchemaInformation(schemaID);
                Text imdbBuilderClassName = schemaMetaInformation.getImdbBuilderClassName();
                Binary schemaBinary;
                try {
                    schemaBinary = metaInfo.getSchemaBinary(schemaID);

                    // The first backup whose alias equals the module name wins; further backups
                    // with the same alias, and backups matching no module, are ignored.
                    Optional<BlueprintFiles> oldModuleInfoToRestoreFrom = backupForRestore.stream().filter(f -> f.getAlias().equals(moduleName)).findFirst();
                    if (oldModuleInfoToRestoreFrom.isPresent()) {
                        // The restore gets null as its target ID and the main class read now;
                        // continue skips the create step for this module.
                        executor.addSequence(new ModuleRestoreSequence(schemaBinary, baseModelKey, userName, imdbBuilderClassName, schemaID, moduleName, oldModuleInfoToRestoreFrom.get(), aliasToModuleIDMap, blueprints[0].readMainClass(), null));
                        continue;
                    }
                } catch (Exception e) {
                    // Checked exceptions from reading the schema binary or the main class are
                    // rethrown unchanged and unwrapped, unlike the SequenceExecuteException wrap
                    // around the blueprint read above.
                    throw sneakyThrow(e);
                }

                // The method reference defers reading the main class until ModuleCreateSequence
                // runs.
                MainClassSupplier mainClassSupplier = blueprints[0]::readMainClass;
                executor.addSequence(new ModuleCreateSequence(baseModelKey, userName, moduleName, schemaID, schemaBinary, mainClassSupplier, imdbBuilderClassName, aliasToModuleIDMap));
            }

            // Apply main app meta info
            executor.addSequence(new MetaSequence(baseModelKey, userName, createSequence, metaInfo, aliasToModuleIDMap, true));
        }

        // If any step fails, the exception propagates and no owner is returned.
        executor.execute();

        // Unchecked cast of the owner stored by AppCreateSequence: the preset or given owner on
        // the owner paths, or whatever the creator returned on create(creator, ...).
        return (E)createSequence.getOwnerApp();
    }

    /**
     * Builds the module's meta info with the NIL ID and empty owner info. Both the create and
     * restore steps use it only to build the module's class loader.
     */
    private static ModuleIMDBInformation buildModuleInformation(Name moduleName, Identifier schemaID, Text imdbBuilderClassName, Binary schemaBinary) {
        ModuleMetaInformation moduleMetaInformation = new ModuleMetaInformation(moduleName, schemaID);
        SchemaMetaInformation schemaMetaInformation = new SchemaMetaInformation(imdbBuilderClassName, schemaID);
        return new ModuleIMDBInformation(Int32.NIL, schemaBinary, OwnerInformation.EMPTY, moduleMetaInformation, schemaMetaInformation);
    }

    // Rethrows the given throwable unchanged, also when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception escapes without a throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

    /**
     * Executes the given access as a write access on the base IMDB of the current session.
     */
    public static void executeOnBaseIMDB(Access access) {
        // Any exception from the access is wrapped in SequenceExecuteException and thrown although
        // this method declares no throws clause, so that exception type must be unchecked.
        DatabaseUserSession session = (DatabaseUserSession)SessionManager.currentSession();
        String userName = session.getSessionUser().getAnonymousUser();
        ModelKey modelKey = session.getModelKey();
        try {
            runWriteOnBase(modelKey, userName, access);
        } catch (Exception e) {
            throw new SequenceExecuteException(e);
        }
    }

    /**
     * Two modes. Without a transaction on this thread, the access runs as a new write access named
     * executeWriteOnBase through the base IMDB's executor. Inside a transaction, it runs directly,
     * but only when that is a write transaction on the expected IMDB; otherwise
     * IllegalStateException.
     */
    private static void runWriteOnBase(ModelKey baseModelKey, String userName, Access access) throws Exception {
        if (!Transaction.containsTransaction()) {
            IMDBManager.instance().getBaseIMDB(baseModelKey).getDatabaseAccessExecutor()
                    .execute(SarahWriteAccess.createSarahWriteAccess(userName, "executeWriteOnBase", access::execute));
        } else {
            // A read transaction cannot host this write, so it is rejected before the IMDB check.
            Transaction currentTransaction = Transaction.current();
            if (!(currentTransaction instanceof WriteTransaction)) {
                throw new IllegalStateException("can't execute write access on non write transaction!");
            }
            // Only a transaction whose IMDB has ID 0 is accepted; any other ID throws.
            if (Transaction.current().getIMDB().getID().intValue() != 0) {
                throw new IllegalStateException("can't execute access wrong imdb!");
            }

            // Runs on the caller's thread and in the caller's transaction, so its changes commit
            // or abort with that transaction.
            access.execute();
        }
    }

    /**
     * Called inside AppCreateSequence's write, right after the app is constructed; its result
     * becomes the app's owner, and it may throw any exception.
     */
    public interface ModuleOwnerCreator<E extends ModuleOwner> {
        E appCreated(PersistentApp app) throws Exception;
    }

    /**
     * Unit of work allowed to throw checked exceptions, so callers can run database code without
     * wrapping.
     */
    @FunctionalInterface
    public interface Access {
        void execute() throws Exception;
    }

    /**
     * Lets later steps reach an app that may only exist after an earlier step has run.
     */
    private interface AppProvider {
        PersistentApp getApp();
    }

    /**
     * Holds the model key and user for steps that may write through runWriteOnBase.
     */
    private abstract static class BaseSequence implements Sequence {
        protected final ModelKey modelKey;
        private final String userName;
        private final boolean writeInTransaction;

        private BaseSequence(ModelKey modelKey, String userName, boolean writeInTransaction) {
            this.modelKey = modelKey;
            this.userName = userName;
            this.writeInTransaction = writeInTransaction;
        }

        /**
         * With writeInTransaction false, the access runs directly on the calling thread with no
         * transaction checks.
         */
        protected void executeWrite(Access access) throws Exception {
            if (writeInTransaction) {
                runWriteOnBase(modelKey, userName, access);
            } else {
                access.execute();
            }
        }
    }

    /**
     * Applies the blueprint meta information and the alias to module ID map to the app.
     */
    private static final class MetaSequence extends BaseSequence {
        private final AppProvider appProvider;
        private final Map<Name, Int32> aliasToModuleId;
        private final BlueprintMetaInformation blueprintInfo;

        private MetaSequence(ModelKey modelKey, String userName, AppProvider appProvider, BlueprintMetaInformation blueprintInfo, Map<Name, Int32> aliasToModuleId, boolean writeInTransaction) {
            super(modelKey, userName, writeInTransaction);

            this.appProvider = appProvider;
            this.blueprintInfo = blueprintInfo;
            this.aliasToModuleId = aliasToModuleId;
        }

        @Override
        public void execute() throws Exception {
            applyMetaInformation();
        }

        @Override
        public void undo() {
        }

        @Override
        public void cleanup(boolean success) {
        }

        private void applyMetaInformation() throws Exception {
            // Reads the app and the shared alias map at run time, so the map contains whatever the
            // module steps queued before this one have put into it.
            executeWrite(() -> {
                PersistentApp app = appProvider.getApp();
                app.applyBlueprintMetaInformation(blueprintInfo, aliasToModuleId);
            });
        }
    }

    /**
     * Creates and initializes a new module according to the given parameters and records its ID under its alias.
     */
    private static final class ModuleCreateSequence implements Sequence {
        private final ModelKey modelKey;
        private final String userName;
        private final Name moduleName;
        private final Identifier schema;
        private final Binary binary;
        private final MainClassSupplier mainClassSupplier;
        private final Text imdbBuilderClassName;
        private final Map<Name, Int32> aliasToModuleId;
        /**
         * Set by createModule; undo deletes it when present, so a failure after the empty IMDB
         * exists still removes it.
         */
        private ModuleIMDB moduleIMDB;

        private ModuleCreateSequence(ModelKey modelKey, String userName, Name moduleName, Identifier schema, Binary binary, MainClassSupplier mainClassSupplier, Text imdbBuilderClassName, Map<Name, Int32> aliasToModuleId) {
            this.modelKey = modelKey;
            this.userName = userName;
            this.moduleName = moduleName;
            this.schema = schema;
            this.binary = binary;
            this.mainClassSupplier = mainClassSupplier;
            this.imdbBuilderClassName = imdbBuilderClassName;
            this.aliasToModuleId = aliasToModuleId;
        }

        @Override
        public void execute() throws DatabaseException, ExecutionException, InterruptedException, DatabaseAccessException, IOException, TimeoutException {
            // The module has no ID yet; the info only feeds the class loader.
            ModuleIMDBInformation moduleIMDBInformation = buildModuleInformation(this.moduleName, this.schema, this.imdbBuilderClassName, this.binary);
            // Class loader for this module's schema, parented on the customer program loader
            // obtained from this class's loader.
            ModuleClassLoader loader = new ModuleClassLoader(moduleIMDBInformation, CustomerProgramFileClassLoader.getLoader(getClass().getClassLoader()));

            createModule(modelKey, loader);
            // Publishes the new ID under the alias for MetaSequence and the rename step.
            aliasToModuleId.put(moduleName, moduleIMDB.getID());
        }

        @Override
        public void undo() throws DatabaseException {
            // Null means createModule failed before the IMDB existed, so there is nothing to
            // delete.
            if (moduleIMDB != null) {
                IMDBManager.instance().deleteIMDB(moduleIMDB.getModuleKey(), -1);
            }
        }

        @Override
        public void cleanup(boolean success) {
        }

        private void createModule(ModelKey baseModelKey, final ModuleClassLoader loader) throws IOException, DatabaseException, DatabaseAccessException, TimeoutException, ExecutionException, InterruptedException {
            // The empty IMDB exists from here on, so undo can remove it even if the steps below
            // fail.
            this.moduleIMDB = IMDBManager.instance().createEmptyIMDB(baseModelKey, loader);

            IDEMainClass mainClass;
            // Inside a transaction the supplier runs on this thread. Otherwise it runs as a
            // parallel read access on the base IMDB, and this thread waits for its result and
            // casts it to IDEMainClass.
            if (Transaction.containsTransaction()) {
                mainClass = mainClassSupplier.getMainClass();
            } else {
                SarahReadAccess access = SarahReadAccess.createSarahReadAccess(userName, "getIDEMainClass", mainClassSupplier::getMainClass);
                mainClass = (IDEMainClass) moduleIMDB.getDatabase().getBaseIMDB().executeParallelAndWait(access);
            }

            // Builds the root with the loader's builder and initializes it from the main class,
            // under the fixed user name Administrator. NoClassDefFoundError and ClassFormatError
            // become ClassNotFoundException, so they surface as checked exceptions that the
            // sequence can handle.
            SarahDirectWriteAccess access = SarahDirectWriteAccess.createSarahDirectWriteAccess("Administrator", "createModule", () -> {
                try {
                    IMDBBuilder imdbBuilder = loader.createIMDBBuilder();
                    moduleIMDB.setRoot(imdbBuilder.createIMDB());
                    imdbBuilder.initIMDB(mainClass);
                    // Resource roots also get afterLoad with the new module's key once they are
                    // built.
                    if (moduleIMDB.getRoot() instanceof PersistentResourceRoot) {
                        ((PersistentResourceRoot)moduleIMDB.getRoot()).afterLoad(moduleIMDB.getModuleKey());
                    }
                } catch (NoClassDefFoundError | ClassFormatError error) {
                    throw new ClassNotFoundException(error.getMessage(), error);
                }
            });

            // Without a transaction the write and the initialization run here. Inside one, they
            // run on a pool thread while this thread blocks on get, which wraps their failures in
            // ExecutionException.
            if (!Transaction.containsTransaction()) {
                moduleIMDB.getDatabaseAccessExecutor().execute(access);
                initializeModule();

            } else {
                // The running transaction must not be on the new module itself.
                assert !Transaction.current().getIMDB().getModuleKey().equals(moduleIMDB.getModuleKey());

                ThreadPool.getInstance().createCompletionService().submit(() -> {
                    moduleIMDB.getDatabaseAccessExecutor().execute(access);
                    initializeModule();
                    return null;
                })
                        .get();
            }

        }

        /**
         * Marks initialization done and counts persistent objects with a no-op callback. It then
         * registers a memory estimate derived from that count; the null return lets it sit inside
         * the submitted Callable.
         */
        private Object initializeModule() throws DatabaseException, IOException {
            moduleIMDB.initializationFinished();
            // The count is obtained only to size the memory estimate below.
            int objectCount = moduleIMDB.iteratePersistentObjects(DatabaseIteratorCallback.NOTHING);
            MemoryUsageManager.instance().addIMDBMemoryInformation(moduleIMDB, ModuleIMDB.convertObjectCountToMemoryUsage(objectCount));
            return null;
        }
    }

    /**
     * Creates a new PersistentApp for the owner and blueprint and, if an owner creator is given, lets it create the owner of
     * the new app.
     */
    private static final class AppCreateSequence<E extends ModuleOwner> extends BaseSequence implements AppProvider {
        /**
         * Not final: execute replaces it with the creator's result, and undo and getOwnerApp read
         * it afterwards.
         */
        private E owner;
        private final ModuleOwnerCreator<E> ownerCreator;
        private final Blueprint blueprint;
        private PersistentApp app = null;

        private AppCreateSequence(E owner, ModuleOwnerCreator<E> ownerCreator, ModelKey modelKey, String userName, Blueprint blueprint) {
            // Always true, so app creation always goes through runWriteOnBase.
            super(modelKey, userName, true);

            this.owner = owner;
            this.ownerCreator = ownerCreator;
            this.blueprint = blueprint;
        }

        @Override
        public PersistentApp getApp() {
            // Throws until execute has built the app; later steps must run after this one.
            if (app == null) {
                throw new IllegalStateException("needs to be executed before calling getProgramElement()!");
            }
            return app;
        }

        E getOwnerApp() {
            return owner;
        }

        @Override
        public void execute() throws Exception {
            // Construction and owner assignment share one write, so the creator sees an app that
            // already exists.
            executeWrite(() -> {
                app = new PersistentApp(owner, blueprint);

                // Without a creator, the owner passed at construction stays as it is.
                if (ownerCreator != null) {
                    owner = ownerCreator.appCreated(app);
                    app.setOwner(owner);
                }
            });
        }

        @Override
        public void undo() throws Exception {
            // With a creator, undo kills the owner whenever the owner field is non-null, including
            // a preset owner. Without a creator, it kills the app if one was built.
            if (owner != null && ownerCreator != null) {
                executeWrite(() -> owner.kill());
            } else {
                if (app != null) {
                    executeWrite(() -> app.kill());
                }
            }
        }

        @Override
        public void cleanup(boolean success) {
        }
    }

    /**
     * Provides an existing app to later sequences and notifies its owner after a successful run.
     */
    private static final class AppHolderSequence implements Sequence, AppProvider {
        private final PersistentApp app;

        AppHolderSequence(PersistentApp app) {
            this.app = app;
        }

        @Override
        public PersistentApp getApp() {
            return app;
        }

        @Override
        public void execute() {
        }

        @Override
        public void undo() {
        }

        @Override
        public void cleanup(boolean success) {
            // The owner is notified only after a successful run, and only when the app has an
            // owner.
            if (success) {
                ModuleOwner owner = app.getOwner();
                if (owner != null) {
                    owner.appChanged(app);
                }
            }
        }
    }

    /**
     * Backs up a {@link ModuleIMDB} into temporary files for later restoring; the files are deleted on cleanup.
     */
    private static final class SnapshotSequence implements Sequence {
        private final ModelKey modelKey;
        private final Int32 moduleId;
        private final String userName;
        /**
         * Null until execute; both getters throw until both files exist.
         */
        private File snapshotFile;
        private File moduleInfoFile;

        private SnapshotSequence(ModelKey modelKey, Int32 moduleId, String userName) {
            this.modelKey = modelKey;
            this.moduleId = moduleId;
            this.userName = userName;
        }

        @Override
        public void execute() throws SequenceExecuteException, IOException, DatabaseException {
            ModuleIMDB moduleIMDB = IMDBManager.instance().getIMDB(modelKey, moduleId);

            // Both files are created in the server's temp directory before the backup writes into
            // them.
            this.snapshotFile = FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(), "snapshot", "per");
            this.moduleInfoFile = FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(), "moduleClassInfo", "per");

            // The backup runs on a pool thread while this thread blocks on the result; a failure
            // inside it arrives as ExecutionException and is wrapped.
            Future<Boolean> backupResult = ThreadPool.getInstance().submit(() -> {
                IMDBBackupRestoreUtils.backupModule(moduleIMDB, userName, snapshotFile, moduleInfoFile, false);
                return Boolean.TRUE;
            });

            try {
                if (!backupResult.get()) {
                    throw new IllegalStateException("snh: Database backup failed for unknown reason!");
                }
            } catch (InterruptedException | ExecutionException e) {
                throw new SequenceExecuteException(e);
            }
        }

        @Override
        public void undo() {
        }

        @Override
        public void cleanup(boolean success) {
            // Cleanup deletes the files whatever the outcome, so every restore that uses them must
            // have finished by then; the null checks cover a step that never executed.
            if (snapshotFile != null) {
                LisaFileSupport.deleteFileAndLogExceptions(snapshotFile, false);
            }
            if (moduleInfoFile != null) {
                LisaFileSupport.deleteFileAndLogExceptions(moduleInfoFile, false);
            }
        }

        File getSnapshotFile() {
            ensureExecuted();
            return snapshotFile;
        }

        File getModuleInfoFile() {
            ensureExecuted();
            return moduleInfoFile;
        }

        /**
         * Guards both getters: the files exist only after execute.
         */
        private void ensureExecuted() {
            if (snapshotFile == null || moduleInfoFile == null) {
                throw new IllegalStateException("needs to be executed before calling getter");
            }
        }
    }

    /**
     * Restores a ModuleIMDB from snapshot and meta information files using {@link IMDBBackupRestoreUtils}.
     *
     * @see SnapshotSequence
     */
    private static final class ModuleRestoreSequence implements Sequence {
        private final Binary binary;
        private final ModelKey modelKey;
        private final String userName;
        private final Text imdbBuilderClassName;
        private final Identifier schema;
        private final Name moduleName;
        /**
         * The two shorter constructors each set exactly one of snapshotSource and appSource;
         * execute prefers the snapshot when it is present.
         */
        private final SnapshotSequence snapshotSource;
        private final Map<Name, Int32> aliasToModuleId;
        private final IDEMainClass mainClass;
        /**
         * Target ID for the restored module. It is null for backups and in the initialized update
         * path, and the old ID when the old module was deleted first.
         */
        private final Int32 moduleId;
        private final BlueprintFiles appSource;
        private ModuleIMDB moduleIMDB;

        private ModuleRestoreSequence(Binary binary, ModelKey modelKey, String userName, Text imdbBuilderClassName, Identifier schema, Name moduleName, SnapshotSequence snapshotSource, Map<Name, Int32> aliasToModuleId, IDEMainClass mainClass, Int32 moduleId) {
            this(binary, modelKey, userName, imdbBuilderClassName, schema, moduleName, snapshotSource, null, aliasToModuleId, mainClass, moduleId);
        }

        private ModuleRestoreSequence(Binary binary, ModelKey modelKey, String userName, Text imdbBuilderClassName, Identifier schema, Name moduleName, BlueprintFiles appSource, Map<Name, Int32> aliasToModuleId, IDEMainClass mainClass, Int32 moduleId) {
            this(binary, modelKey, userName, imdbBuilderClassName, schema, moduleName, null, appSource, aliasToModuleId, mainClass, moduleId);
        }

        private ModuleRestoreSequence(Binary binary, ModelKey modelKey, String userName, Text imdbBuilderClassName, Identifier schema, Name moduleName, SnapshotSequence snapshotSource, BlueprintFiles appSource, Map<Name, Int32> aliasToModuleId, IDEMainClass mainClass, Int32 moduleId) {
            this.binary = binary;
            this.modelKey = modelKey;
            this.userName = userName;
            this.imdbBuilderClassName = imdbBuilderClassName;
            this.schema = schema;
            this.moduleName = moduleName;
            this.snapshotSource = snapshotSource;
            this.aliasToModuleId = aliasToModuleId;
            this.mainClass = mainClass;
            this.moduleId = moduleId;
            this.appSource = appSource;
        }

        @Override
        public void execute() throws Exception {
            File fromMeta, fromSnap;
            // Reading from the snapshot step throws if that step has not executed.
            if (snapshotSource != null) {
                fromMeta = snapshotSource.getModuleInfoFile();
                fromSnap = snapshotSource.getSnapshotFile();
            } else {
                fromMeta = appSource.getMetaInfoFile();
                fromSnap = appSource.getSnapshotFile();
            }
            ModuleIMDBInformation moduleIMDBInformation = buildModuleInformation(this.moduleName, this.schema, this.imdbBuilderClassName, this.binary);
            ModuleClassLoader loader = new ModuleClassLoader(moduleIMDBInformation, CustomerProgramFileClassLoader.getLoader(getClass().getClassLoader()));

            // The restore uses a fresh class loader built from the blueprint's schema, plus the
            // main class passed in at construction.
            ModuleIMDB moduleIMDB = IMDBBackupRestoreUtils.restoreModule(modelKey, loader, imdbBuilderClassName, moduleId, fromSnap, fromMeta, userName, mainClass);
            this.moduleIMDB = moduleIMDB;
            // Publishes the restored module's ID under its alias, just as ModuleCreateSequence
            // does.
            aliasToModuleId.put(moduleName, moduleIMDB.getID());
        }

        @Override
        public void undo() throws DatabaseException {
            // Null means the restore never produced a module, so undo deletes nothing.
            if (moduleIMDB != null) {
                IMDBManager.instance().deleteIMDB(modelKey, moduleIMDB.getID(), -1);
            }
        }

        @Override
        public void cleanup(boolean success) {
        }
    }

    /**
     * Deletes an existing ModuleIMDB.
     */
    private static final class DeleteModuleSequence implements Sequence {
        private final ModelKey modelKey;
        private final Int32 moduleId;

        private DeleteModuleSequence(ModelKey modelKey, Int32 moduleId) {
            this.modelKey = modelKey;
            this.moduleId = moduleId;
        }

        @Override
        public void execute() throws DatabaseException {
            // undo is empty, so a rollback after this step does not bring the deleted module back.
            IMDBManager.instance().deleteIMDB(modelKey, moduleId, -1);
        }

        @Override
        public void undo() {
        }

        @Override
        public void cleanup(boolean success) {
        }
    }

    /**
     * After a successful run, deletes the old module and renames the newly created module to the old module's ID, then
     * updates the app's alias to module ID map accordingly.
     */
    private static final class CleanupRenameSequence implements Sequence {
        private final ModelKey modelKey;
        private final Int32 moduleId;
        private final Map<Name, Int32> aliasToModuleId;
        private final Name moduleName;
        private final BlueprintMetaInformation blueprintInfo;
        private final AppProvider appProvider;

        private CleanupRenameSequence(ModelKey modelKey, Int32 moduleId, Map<Name, Int32> aliasToModuleId, Name moduleName, BlueprintMetaInformation blueprintInfo, AppProvider appProvider) {
            this.modelKey = modelKey;
            this.moduleId = moduleId;
            this.aliasToModuleId = aliasToModuleId;
            this.moduleName = moduleName;
            this.blueprintInfo = blueprintInfo;
            this.appProvider = appProvider;
        }

        @Override
        public void execute() {
        }

        @Override
        public void undo() {
        }

        @Override
        public void cleanup(boolean success) {
            // Works only after a successful run; on failure the old module stays and the new one
            // is left to the restore or create step's undo.
            if (!success) {
                return;
            }
            // Holds the ID created for this alias during this run, while moduleId is the old ID;
            // it is null when the alias is no longer in the blueprint.
            Int32 oldModuleIMDBID = aliasToModuleId.get(moduleName);
            // Captured now, while the transaction is current, because the runner below executes
            // after the database access.
            int revisionID = Transaction.current().getRevision().getRevisionID();
            // Deferred until the current database access has ended.
            DatabaseAccess.current().addPostDatabaseAccessRunner("delete old imdb and rewind new to old id" + moduleId.intValue(), () -> {
                try {
                    // Deleting the old module first frees its ID for the rename.
                    IMDBManager.instance().deleteIMDB(modelKey, moduleId, revisionID);
                    if (oldModuleIMDBID != null) {
                        // The new module is released with ABORT before it is renamed.
                        IMDBManager.instance().getIMDB(modelKey, oldModuleIMDBID).release(ExecutionOption.ABORT);
                        IMDBManager.instance().renameIMDB(modelKey, oldModuleIMDBID, moduleId);

                        try {
                            PersistentApp app = appProvider.getApp();
                            Map<Name, Int32> updatedMap = new UnifiedMap<>(app.getAliasToModuleIDMap());
                            // put returns the ID stored by MetaSequence; the asserts check that it
                            // is the new module's ID.
                            Int32 rewindedIMDBID = updatedMap.put(moduleName, moduleId);
                            assert rewindedIMDBID != null;
                            assert rewindedIMDBID.equals(oldModuleIMDBID) : "expected " + oldModuleIMDBID + " but found " + rewindedIMDBID;
                            app.applyBlueprintMetaInformation(blueprintInfo, updatedMap);
                        } catch (Exception e) {
                            // If updating the app fails, the rename is reversed before the
                            // exception is rethrown to the outer handler.
                            IMDBManager.instance().renameIMDB(modelKey, moduleId, oldModuleIMDBID);
                            throw e;
                        }
                    }

                } catch (Exception e) {
                    // Every failure is only logged as fatal and not rethrown, since the runner
                    // executes after the update has already finished.
                    Logger.fatal(Text.safeValueOf("error while deleting old imdb with id " + moduleId.intValue()), e);
                }
            });
        }
    }

    /**
     * Blocks access to an existing ModuleIMDB by setting its DatabaseBlockState and fails if the module is currently in use
     */
    private static final class BlockStateSequence implements Sequence {
        private final ModelKey modelKey;
        private final Int32 moduleId;

        private BlockStateSequence(ModelKey modelKey, Int32 moduleId) {
            this.modelKey = modelKey;
            this.moduleId = moduleId;
        }

        @Override
        public void execute() throws DatabaseException {
            ModuleIMDB imdb = IMDBManager.instance().getIMDB(modelKey, moduleId);
            // The block is set first, then the running state is checked; any running state other
            // than NOTHING fails the step with a user-facing message.
            imdb.getStateManager().setBlockState(DatabaseStates.DatabaseBlockState.BLOCK_ALL);
            if (imdb.getStateManager().getRunningState() != DatabaseStates.DatabaseRunningState.NOTHING) {
                throw new DatabaseException(UIText.DE("Das Programm kann nicht aktualisiert werden, da es gerade verwendet wird!"));
            }
        }

        @Override
        public void undo() {
        }

        @Override
        public void cleanup(boolean success) {
            try {
                // Runs on every outcome and resets the block to BLOCK_NOTHING; a failure here is
                // only logged.
                IMDBManager.instance().getIMDB(modelKey, moduleId).getStateManager().setBlockState(DatabaseStates.DatabaseBlockState.BLOCK_NOTHING);
            } catch (DatabaseException e) {
                Logger.fatal(Text.valueOf("could not reset module block state"), e);
            }
        }
    }

    /**
     * Sets the app's permissions from the permission names of a {@link BlueprintMetaInformation} and restores the previous
     * permissions on undo. Requires the PersistentApp to already have been instantiated.
     */
    private static final class PermissionSequence extends BaseSequence {
        private final AppProvider appProvider;
        private final List<String> permissionNames;
        /**
         * The app's previous permissions, saved by execute and put back by undo.
         */
        private final List<Permission> permissions = new FastList<>();

        private PermissionSequence(ModelKey modelKey, String userName, AppProvider appProvider, List<String> permissionNames, boolean writeInTransaction) {
            super(modelKey, userName, writeInTransaction);

            this.appProvider = appProvider;
            this.permissionNames = permissionNames;
        }

        /**
         * Each name becomes one permission created with true and the given node name, in iteration
         * order.
         */
        private List<Permission> createPermissions(Iterator<String> names, String nodeName) {
            List<Permission> permissions = new ArrayList<>();
            while (names.hasNext()) {
                String permissionName = names.next();
                permissions.add(Permission.createPermission(true, permissionName, nodeName));
            }
            return permissions;
        }

        @Override
        public void execute() throws Exception {
            executeWrite(() -> {
                PersistentApp app = appProvider.getApp();
                // The old permissions are saved before they are replaced, so undo can restore
                // them.
                permissions.addAll(app.getPermissions());
                // The node name is AppNode_ plus the app's object ID, so object ID 42 gives
                // AppNode_42.
                app.setPermissions(createPermissions(permissionNames.iterator(), "AppNode_" + app.getObjectID()));
            });
        }

        @Override
        public void undo() throws Exception {
            // Puts back the permissions saved by execute.
            executeWrite(() -> {
                PersistentApp app = appProvider.getApp();
                app.setPermissions(permissions);
            });
        }

        @Override
        public void cleanup(boolean success) {
        }
    }

    /**
     * Lets reading of the main class be deferred and run either on the current thread or inside a
     * read access; it may return null and may fail with IOException.
     */
    @FunctionalInterface
    private interface MainClassSupplier {
        @Nullable IDEMainClass getMainClass() throws IOException;
    }
}
