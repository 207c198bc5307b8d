/*
 * Backs up a module database to a snapshot stream and a meta stream, and rebuilds a module from
 * those two files. Backup runs an unblocked read access that first loads the module if it is
 * unloaded, then persists the root object graph. Restore creates an empty module and loads its
 * builder class, which rewrites the stored snapshot files in place. On a pool thread it then reads
 * the objects as the new root, lets the builder update it, and raises the transaction LNID counter
 * to the largest stored LNID. A restore failure releases and deletes the new module before
 * rethrowing; the file variants locate both files by module id.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahDirectWriteAccess;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahUnblockedReadAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import ln.base_concurrency.ThreadPool;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.imdb.BaseIMDBRoot;
import ln.imdb.ClassLoaderDelegate;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.DatabaseStates;
import ln.imdb.ExecutionOption;
import ln.imdb.IMDBBuilder;
import ln.imdb.IMDBRoot;
import ln.imdb.MainClass;
import ln.imdb.ModuleIMDB;
import ln.imdb.ModuleIMDBInformation;
import ln.imdb.TimeoutException;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.snapshot.api.Snapshot;
import ln.imdb.snapshot.api.SnapshotService;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.ReadTransaction;
import ln.imdb.txn.Transaction;

import calnolio.api.rest.PersistentResourceRoot;

import org.jetbrains.annotations.Nullable;

public class IMDBBackupRestoreUtils {

  /**
   * File names stored per module inside a backup or restore archive.
   */
  public static final String MODULE_SNAPSHOT_FILE_NAME = "snapshot",
      MODULE_SNAPSHOT_FILE_SUFFIX = "per";
  public static final String MODULE_SNAPSHOT_FILE = MODULE_SNAPSHOT_FILE_NAME + "."
      + MODULE_SNAPSHOT_FILE_SUFFIX;

  public static final String MODULE_META_INFO_NAME = "moduleClassInfo",
      MODULE_META_INFO_SUFFIX = "per";
  public static final String MODULE_META_INFO = MODULE_META_INFO_NAME + "." + MODULE_META_INFO_SUFFIX;
  
  public static void backupModule(ModuleIMDB imdb, String nameOfCallingMethod, File snapshotFile, 
    File metaFile, boolean ignoreMemoryCheck) throws DatabaseException, TimeoutException, 
      DatabaseAccessException, IOException {
    // Ownership of both file streams passes to backupModuleStreams, whose try-with-resources
    // closes them through their buffered wrappers.
    backupModuleStreams(imdb, nameOfCallingMethod, new FileOutputStream(snapshotFile), 
            new FileOutputStream(metaFile), ignoreMemoryCheck);
  }
  
  private static void backupModuleStreams(final ModuleIMDB imdb, String nameOfCallingMethod, 
      OutputStream snapshotOutputStream, OutputStream metaOutputStream, final boolean ignoreMemoryCheck)
      throws DatabaseException, TimeoutException, DatabaseAccessException, IOException {
    
    // Both buffered streams are flushed and closed only after executeParallelAndWait returns, that
    // is, after the persist call has finished.
    try (final OutputStream snapshopStream = new BufferedOutputStream(snapshotOutputStream);
          final OutputStream metaStream = new BufferedOutputStream(metaOutputStream);
    ) {
      imdb.executeParallelAndWait(new SarahUnblockedReadAccess(nameOfCallingMethod, "backupModule") {
        
        @Override
        public void handleUnloadedIMDB(ModuleIMDB unloadedImdb) 
            throws DatabaseException, TimeoutException {
          
          // An unloaded module is loaded for backup first, and the caller's ignoreMemoryCheck
          // choice is passed on.
          DatabaseUtils.loadIMDBForBackup(unloadedImdb, ignoreMemoryCheck);
        }
  
        @Override
        protected void execute() throws Exception {
          SnapshotService.get().persistObjects(imdb.getRoot(), snapshopStream, metaStream);
        }
      });
    }
  }

  public static ModuleIMDB restoreModule(ModelKey modelKey, ClassLoaderDelegate delegate,
          Text text, @Nullable Int32 moduleID, File snapshotFile,
          File metaFile, final String nameOfCallingMethod, final MainClass mainClass)
          throws DatabaseException, ExecutionException, ClassNotFoundException,
          InstantiationException, InterruptedException, IllegalAccessException {
    // Whether a fixed module id is used depends on moduleID being null; see createModule.
    final ModuleIMDB imdb = createModule(modelKey, delegate, moduleID);

    try {
      // The builder class is loaded by name through the module's class loader delegate and
      // instantiated through its no-argument constructor.
      final IMDBBuilder builder = (IMDBBuilder) delegate.loadClass(text.stringValue()).newInstance();

      // The snapshot files are rewritten on disk before they are read below, so the module is
      // built from the builder-updated snapshot.
      updateLegacySnapshot(imdb, builder, snapshotFile, metaFile, mainClass);

      // Runs on a pool thread while the caller blocks on get(), so failures inside call arrive
      // here wrapped in an ExecutionException.
      ThreadPool.getInstance().createCompletionService().submit(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          initModuleFromStreams(nameOfCallingMethod, imdb, builder, mainClass, delegate,
                  new BufferedInputStream(new FileInputStream(snapshotFile)),
                  new BufferedInputStream(new FileInputStream(metaFile)));
          
          // Counts the module's persistent objects with a no-op callback; the count is turned into
          // a memory usage estimate and registered for the module.
          int result = imdb.iteratePersistentObjects(DatabaseIteratorCallback.NOTHING);
          MemoryUsageManager.instance().addIMDBMemoryInformation(imdb, ModuleIMDB
            .convertObjectCountToMemoryUsage(result));
          return null;
        }
      }).get();
    } catch (Exception e) {
      // Cleanup errors are logged inside deleteModuleOnFailure and not thrown, so the original
      // exception still reaches the caller.
      deleteModuleOnFailure(imdb);
      throw e;
    }

    return imdb;
  }
  
  
  static void backupModuleToFile(BackupFile upload, ModuleIMDB imdb, String nameOfCallingMethod, 
      boolean ignoreMemoryCheck) throws DatabaseException, IOException, TimeoutException, DatabaseAccessException {

      // The module id in decimal form names the folder for this module's two files in the backup.
      final String moduleId = Integer.toString(imdb.getID().intValue());
      
      OutputStream snapshotFile = upload.addFile(moduleId, MODULE_SNAPSHOT_FILE);
      OutputStream metaFile = upload.addFile(moduleId, MODULE_META_INFO);
      
      backupModuleStreams(imdb, nameOfCallingMethod, snapshotFile, metaFile, ignoreMemoryCheck);
  }
  
  static void restoreModuleFromFile(ModelKey modelKey, RestoreFile restoreFile,
          Int32 moduleID, String nameOfCallingMethod, MainClass mainClass)
          throws DatabaseException, ExecutionException, ClassNotFoundException,
          InstantiationException, InterruptedException, IllegalAccessException {

    String moduleString = Integer.toString(moduleID.intValue());
    File snapshot = restoreFile.getFile(moduleString, MODULE_SNAPSHOT_FILE);
    if (snapshot == null) {
      // fall back to the module id offset by 100
      moduleString = Integer.toString(moduleID.intValue() - 100);
      snapshot = restoreFile.getFile(moduleString, MODULE_SNAPSHOT_FILE);
    }
    if (snapshot == null) {
      throw new IllegalStateException("no snapshot file found for module '" + moduleID + "'");
    }
    // The meta file is looked up under the same id that found the snapshot, so the fallback id
    // applies to both files. For example, module 105 with no "105" snapshot uses "5" for both
    // files.
    File meta = restoreFile.getFile(moduleString, MODULE_META_INFO);
    if (meta == null) {
      throw new IllegalStateException("no meta info file found for module '" + moduleID + "'");
    }

    // The class loader delegate and builder class name come from the module information held by
    // the base database root.
    RootBuilderInformation rootBuilderInformation = getRootBuilderInformation(modelKey, moduleID,
            nameOfCallingMethod);

    restoreModule(modelKey, rootBuilderInformation.classLoaderDelegate, rootBuilderInformation.builderClassName, moduleID,
            snapshot, meta, nameOfCallingMethod, mainClass);
  }
  
  private static void initModuleFromStreams(final String nameOfCallingMethod, final ModuleIMDB imdb,
          final IMDBBuilder builder, final MainClass mainClass, final ClassLoaderDelegate delegate, 
          final InputStream snapshotStream, final InputStream metaStream)
          throws DatabaseAccessException, DatabaseException,
          TimeoutException, IOException {

    // Two separate direct write accesses run in sequence. The first installs the root read from
    // the streams. The second lets the builder update that root and, when the root is a
    // PersistentResourceRoot, calls afterLoad with the module key.
    imdb.getDatabaseAccessExecutor().execute(
            SarahDirectWriteAccess.createSarahDirectWriteAccess(nameOfCallingMethod,
                    "initIMDBFromStream",
                    new DatabaseAccess.Executable() {
                      @Override
                      public void execute() throws Exception {
                        imdb.setRoot((IMDBRoot) SnapshotService.get().readObjects(snapshotStream,
                                metaStream, delegate));
                      }
                    }));

    imdb.getDatabaseAccessExecutor().execute(
            SarahDirectWriteAccess.createSarahDirectWriteAccess(nameOfCallingMethod, "updateIMDB",
                    new DatabaseAccess.Executable() {
                      @Override
                      public void execute() throws Exception {
                        try {
                          builder.updateIMDB(mainClass, imdb.getRoot());
                          if (imdb.getRoot() instanceof PersistentResourceRoot) {
                            ((PersistentResourceRoot) imdb.getRoot()).afterLoad(imdb.getModuleKey());
                          }
                        } catch (Exception e) {
                          // Rethrows unchanged, so the access executor sees the builder's or
                          // afterLoad's original exception.
                          throw e;
                        }
                      }
                    }));


    // Initialization is marked finished before the LNID scan, which then runs under a full block.
    imdb.initializationFinished();
    updateMaxLNID(imdb);
  }

  /**
   * Blocks all access, requires that no transaction is running, then scans every persistent
   * object. The scan tracks the largest LNID, starting from Transaction.getFirstLnid(), and pushes
   * each new maximum to the current transaction handler. For example, with first 1000 and objects
   * 1200, 1100 and 1500, the handler receives 1200 and then 1500. The block is lifted in finally,
   * even when the running-state check throws.
   */
  private static void updateMaxLNID(final ModuleIMDB imdb) throws DatabaseException {
    imdb.getStateManager()
            .setBlockState(DatabaseStates.DatabaseBlockState.BLOCK_ALL);
    try {
      if (imdb.getStateManager().getRunningState() != DatabaseStates.DatabaseRunningState.NOTHING) {
        throw new
                DatabaseException(VarChar.valueOf("Can only updating maximum LNID with no transaction running"));
      }

      imdb.iteratePersistentObjects(new DatabaseIteratorCallback() {
        int maxLNID = Transaction.getFirstLnid();

        @Override
        public void handleObject(PersistentObject object) {
          if (object._ln_getLNID() > maxLNID) {
            maxLNID = object._ln_getLNID();
            Transaction.current().getDatabaseTransactionHandler().setNewLNID(maxLNID);
          }
        }

        @Override
        public String getName() {
          return "updateMaxLNID";
        }
      });
    } finally {
      imdb.getStateManager().setBlockState(DatabaseStates.DatabaseBlockState.BLOCK_NOTHING);
    }
  }

  /**
   * Releases the module with CANCEL and deletes it from the manager. Any error is logged as fatal
   * and swallowed.
   */
  private static void deleteModuleOnFailure(ModuleIMDB imdb) {
    try {
      imdb.release(ExecutionOption.CANCEL);
      IMDBManager.instance().deleteIMDB(imdb.getModuleKey(),
              -1);
    } catch (Exception e) {
      Logger.fatal(Text.safeValueOf("error while deleting module " + imdb.getModuleKey()), e);
    }
  }

  private static ModuleIMDB createModule(ModelKey modelKey,
          ClassLoaderDelegate delegate, @Nullable Int32 moduleID)
          throws DatabaseException {
    if (moduleID == null) {
      return IMDBManager.instance().createEmptyIMDB(modelKey, delegate);
    } else {
      return IMDBManager.instance().createEmptyIMDB(modelKey, delegate, moduleID);
    }
  }

  /**
   * On a pool thread, within a registered read transaction, reads the snapshot from both files and
   * lets the builder update it. It then overwrites the same two files with the result. The read
   * transaction is deregistered in finally, and the caller blocks on get().
   */
  private static void updateLegacySnapshot(final ModuleIMDB imdb, final IMDBBuilder builder,
          final File snapshotFile, final File metaFile, final MainClass mainClass)
          throws ExecutionException,
          InterruptedException {
    ThreadPool.getInstance().createCompletionService().submit(
            new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                ReadTransaction readTransaction = null;
                try {
                  readTransaction = ReadTransaction
                          .createAndRegisterReadTransaction(imdb, "module legacy using Snapshot");
                  BufferedInputStream snapShotStream = new BufferedInputStream(new
                          FileInputStream(snapshotFile));
                  BufferedInputStream metaStream = new BufferedInputStream(new
                          FileInputStream(metaFile));
                  Snapshot snapshot = SnapshotService.get().readSnapshotFromStream(snapShotStream, metaStream);
                  builder.updateSnapshot(snapshot, mainClass);
                  try (BufferedOutputStream snapshotResultStream = new BufferedOutputStream(
                          new FileOutputStream(snapshotFile));
                       BufferedOutputStream metaResultStream = new BufferedOutputStream(
                          new FileOutputStream(metaFile))) {
                    SnapshotService.get().persistSnapshot(snapshot, snapshotResultStream,
                          metaResultStream);
                  }
                } finally {
                  if (readTransaction != null) {
                    Transaction.deRegisterFromThread(readTransaction);
                  }
                }
                return null;
              }
            }).get();
  }

  /**
   * When the calling thread already has a transaction, the lookup runs directly against that
   * transaction's database root. Otherwise it runs as an access on the base database of modelkey:
   * a direct write access while that database is still being created, a read access otherwise.
   * Failures in either path are rethrown as DatabaseException.
   */
  private static RootBuilderInformation getRootBuilderInformation(final ModelKey modelkey,
          final Int32 moduleID, String nameOfCallingMethod) throws DatabaseException {
    Callable<RootBuilderInformation> getInfo = new Callable<RootBuilderInformation>() {
      @Override
      public RootBuilderInformation call() throws Exception {
        BaseIMDBRoot root = (BaseIMDBRoot) Transaction.current().getIMDB().getRoot();
        assert root != null;
        ClassLoaderDelegate classLoaderDelegate = root.createClassLoaderDelegate(moduleID);
        ModuleIMDBInformation moduleInformation = root.getModuleInformation(moduleID);
        Text builderClassName = moduleInformation.getSchemaMetaInformation().getImdbBuilderClassName();
        return new RootBuilderInformation(classLoaderDelegate, builderClassName);
      }
    };

    if (Transaction.containsTransaction()) {
      try {
        return getInfo.call();
      } catch (Exception e) {
        throw new DatabaseException(Text.valueOf("error while creating IMDBBuilder"), e);
      }
    } else {
      DatabaseAccess access;
      boolean creating = IMDBManager.instance().getDatabase(modelkey).getBaseIMDB().getStateManager().isCreating();
      if (creating) {
        access = SarahDirectWriteAccess
                .createSarahDirectWriteAccess(nameOfCallingMethod, "getClassLoaderDelegate", getInfo);
      } else {
        access = SarahReadAccess.createSarahReadAccess(nameOfCallingMethod, "getClassLoaderDelegate", getInfo);
      }
      try {
        return (RootBuilderInformation) IMDBManager.instance().getDatabase(modelkey).getBaseIMDB()
                .getDatabaseAccessExecutor().execute(access);
      } catch (DatabaseAccessException | TimeoutException e) {
        throw new DatabaseException(Text.valueOf("error while creating IMDBBuilder"), e);
      }
    }
  }

  /**
   * Carries the class loader delegate and builder class name out of the database access.
   */
  private static final class RootBuilderInformation {
    private final ClassLoaderDelegate classLoaderDelegate;

    private final Text builderClassName;

    private RootBuilderInformation(ClassLoaderDelegate classLoaderDelegate, Text builderClassName) {
      this.classLoaderDelegate = classLoaderDelegate;
      this.builderClassName = builderClassName;
    }
  }
}
