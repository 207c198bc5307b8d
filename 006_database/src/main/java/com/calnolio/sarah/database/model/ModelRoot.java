/*
 * Defines the abstract persistent root object of the in-memory database: it owns the top-level
 * managers and models, hands out object IDs and per-manager domain IDs, records last-change data,
 * and creates the transaction-bound access objects. Scalar state lives in numbered fields that are
 * read and written through the transaction's change manager via readField and writeField. The _ln_
 * methods map absolute field indices onto the same fields for the persistence layer. The
 * no-argument constructor writes defaults and then loads sub-model roots from service providers.
 * init, which copies restored state, and modelInitialized, which sets the one-way initialized
 * flag, are both refused once that flag is set; until then, throwDelayedDuringImport queues errors
 * in the current XML restore context and reports them when the restore finishes.
 */
package com.calnolio.sarah.database.model;

import com.calnolio.changeevent.database.model.ChangeEventManagerHolder;
import com.calnolio.fi_dependency.DependencyManagementActorImpl;
import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.DependencyManagementHelper;
import com.calnolio.identifiable.database.model.DependencyManagementHelperImpl;
import com.calnolio.identifiable.database.model.DomainIDManager;
import com.calnolio.identifiable.database.model.RestoreMetaInformation;
import com.calnolio.identifiable.database.model.folder.FolderChangeEventDelegate;
import com.calnolio.identifiable.database.model.util.AttributableDelegate;
import com.calnolio.identifiable.database.model.util.FullTextSearchDelegate;
import com.calnolio.identifiable.database.model.util.NotificationHandlerDelegate;
import com.calnolio.identifiable.database.model.util.UploadManagerDelegate;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFileHandler;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPointFactory;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.database.apps.Apps;
import com.calnolio.sarah.database.model.attribute.AttributableDelegateImpl;
import com.calnolio.sarah.database.model.attribute.AttributeModel;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionManager;
import com.calnolio.sarah.database.model.folder.FolderChangeEventDelegateImpl;
import com.calnolio.sarah.database.model.license.LicensableAppManager;
import com.calnolio.sarah.database.model.license.LicensableNodeManager;
import com.calnolio.sarah.database.model.master_slave.MasterSlaveManager;
import com.calnolio.sarah.database.model.master_slave.api.MasterSlaveFacade;
import com.calnolio.sarah.database.model.objectbase.FileBasedObjectBaseLifeCycleManager;
import com.calnolio.sarah.database.model.objectbase.FileBasedObjectBaseLifeCycleManagerImpl;
import com.calnolio.sarah.database.model.objectbase.InternalFileBasedObjectBaseLifeCycleManager;
import com.calnolio.sarah.database.model.operation.OperationProtocol;
import com.calnolio.sarah.database.model.rest.AppPermissionModel;
import com.calnolio.sarah.database.model.rest.RQLModelRoot;
import com.calnolio.sarah.database.model.skin.SarahSkinManager;
import com.calnolio.sarah.database.model.spi.SubModelRoot;
import com.calnolio.sarah.database.model.spi.SubModelRootProviderService;
import com.calnolio.sarah.database.model.state.StateModel;
import com.calnolio.sarah.database.model.time.PersistentPeriodModel;
import com.calnolio.sarah.database.model.tree.FileNode2DomainIdentifiable;
import com.calnolio.sarah.database.model.tree.doc.TextTemplateManager;
import com.calnolio.sarah.database.model.tree.rest.AppNodeDomainIdentifiable;
import com.calnolio.sarah.database.model.tree.rest.ConnectionNodeDomainIdentifiable;
import com.calnolio.sarah.database.model.util.ModelFileManager;
import com.calnolio.sarah.database.model.util.UploadManagerDelegateImpl;
import com.calnolio.sarah.database.model.workspace.WorkspaceManager;
import com.calnolio.sarah.database.model.workspace.rest.AbstractWorkspaceDomainIdentifiable;
import com.calnolio.sarah.database.model.workspace.rql.SarahRQLFISHandler;
import com.calnolio.sarah.database.model.workspace.rql.SarahRQLManagerAndServiceHandler;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.database.modelaccess.NotificationHandlerDelegateImpl;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.database.modelaccess.PersistenceSupportImpl;
import com.calnolio.sarah.database.report.ReportManager;
import com.calnolio.sarah.database.task.EMailNotificationHandler;
import com.calnolio.sarah.server.model.util.ModelSearchHandler;
import com.calnolio.sarah.server.modelaccess.SarahDirectWriteAccess;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahUnblockedReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.database.rql.UserDomainIdentifiable;
import com.calnolio.user.database.rql.UserFolderDomainIdentifiable;
import com.calnolio.user.database.rql.UserGroupDomainIdentifiable;
import com.calnolio.user.database.util.PersistenceSupport;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.permission.Permission;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;
import ln.imdb.BaseIMDBRoot;
import ln.imdb.DatabaseAccess;
import ln.imdb.DirectWriteAccess;
import ln.imdb.OwnerInformation;
import ln.imdb.ReadAccess;
import ln.imdb.UniqueIdService;
import ln.imdb.WriteAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;

import calnolio.api.rest.PersistentResourceRoot;
import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.imdb.SkinManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the abstract pieces (reports, workspace manager, state and period models,
 * persistence manager, e-mail handler, REST contracts); everything else is held here. Each own
 * field has a relative index constant at the bottom of the class, and the same order must be kept
 * in _ln_getFieldValue, _ln_setFieldValue, _ln_getFieldName and _ln_isSwappedField; moving a field
 * in one place without the others makes reads and writes hit the wrong field.
 */
public abstract class ModelRoot extends AbstractModelRoot implements PersistentResourceRoot, BaseIMDBRoot, RQLModelRoot, SarahRQLFISHandler, UniqueIdService, ChangeEventManagerHolder, UserModelHolder, DefaultObjectGraphMember {
   public static String BASE_NAME = "LN.FIS";
   protected static Identifier BASE_SCHEMA = Identifier.valueOf("LN_FIS");
   protected static OwnerInformation BASE_OWNER_INFORMATION;

   protected ModelRoot() {
      super(100L, Name.valueOf("ModelRoot"));
      // Every writeField call in this constructor uses the transaction that is current at
      // construction time.
      Transaction tx = Transaction.current();
      this.domainManagerToLastDomainIDMap = new PersistentHashMap();
      this.subModelRoots = new PersistentHashMap();
      // The object ID counter starts at 9999, so the first getNextObjectID call returns 10000.
      this.writeField(9999L, lastObjectIdFieldIndex, tx);
      // Starts as an empty string so getDescription can keep its non-null contract.
      this.writeField("", descriptionFieldIndex, tx);
      this.indexManager = new IndexManager();
      this.modelFileManager = new ModelFileManager();
      this.licensableNodeManager = new LicensableNodeManager();
      this.masterSlaveManager = new MasterSlaveManager();
      this.rqlManagerAndServiceHandler = new SarahRQLManagerAndServiceHandler();
      this.delayedExecutionManager = new DelayedExecutionManager();
      this.uploadManagerDelegate = new UploadManagerDelegateImpl();
      this.objectBaseLifeCycleManager = new FileBasedObjectBaseLifeCycleManagerImpl();
      this.userModel = new UserModel(200L);
      this.textTemplateManager = new TextTemplateManager(550L);
      this.appPermissionModel = new AppPermissionModel();
      this.operationProtocol = new OperationProtocol();
      this.reportManager = new ReportManager(2300L);
      this.attributeModel = new AttributeModel(3800L);
      this.attributeValueModel = new AttributeValueModel(3802L);
      this.licensableAppManager = new LicensableAppManager();
      this.abstractWorkspaceDomainIDManager = new DomainIDManager("AbstractWorkspaceDomainIDManager");
      this.taskableFolderDomainIdentifiableManager = new DomainIDManager("TaskableFolderDomainIdentifiable");
      this.connectionNodeDomainIdentifiableManager = new DomainIDManager("ConnectionNodeDomainIdentifiable");
      this.fileNodeDomainIDManager = new DomainIDManager("FileNodeDomainIDManager");
      this.userFolderDomainIDManager = new DomainIDManager("AbstractUserFolderDomainIDManager");
      this.userGroupDomainIDManager = new DomainIDManager("UserGroupDomainIDManager");
      this.userDomainIDManager = new DomainIDManager("UserDomainIDManager");
      this.apps = new Apps();
      // Stamps the running software version in its persistent string form; getSarahVersion parses
      // it back.
      this.writeField(VersionService.getSoftwareVersion().toPersistent(), sarahVersionFieldIndex, tx);
      // Runs last so each provider's createSubModelRoot receives this root with all manager fields
      // already assigned.
      this.loadSubModelRoots();
   }

   /**
    * Returns null when the life-cycle manager has no running dependency-management actor;
    * otherwise the actor is cast to the concrete actor implementation and wrapped in a helper.
    */
   @Nullable
   public DependencyManagementHelper getDependencyManagementHelper() {
      DependencyManagementActorImpl depMgmtActor = (DependencyManagementActorImpl)this.objectBaseLifeCycleManager.getDependencyManagementObjectbaseActorHolder().getRunningObjectbaseActor();
      return depMgmtActor != null ? DependencyManagementHelperImpl.of(depMgmtActor) : null;
   }

   /**
    * Once the model is initialized, the exception is thrown at once. Before that, during an XML
    * restore, it is queued in the restore context's transient cache under the key
    * delayExceptionList, so a restore can run to its end and report every configuration mismatch
    * together instead of stopping at the first.
    */
   public static void throwDelayedDuringImport(RuntimeException exception) {
      if (isModelInitialized()) {
         throw exception;
      } else {
         Object delayedExceptions;
         if (!XMLRestoreContext.current().getTransientCache().containsPeroperty("delayExceptionList")) {
            // The listener is registered only when the list is created, so it fires once per list
            // no matter how many exceptions are queued.
            XMLRestoreContext.current().getTransientCache().putProperty("delayExceptionList", delayedExceptions = new ArrayList());
            XMLRestoreContext.current().registerRestoreFinishedListener(ModelRoot::reportDelayedExceptions);
         } else {
            delayedExceptions = (List)XMLRestoreContext.current().getTransientCache().getProperty("delayExceptionList");
         }

         ((List)delayedExceptions).add(exception);
      }
   }

   /**
    * Removes the queued list from the cache, so a later restore starts a new list and registers
    * the listener again. A single exception is rethrown unchanged. With two or more, each is
    * logged as fatal and then one IllegalUserActionException is thrown whose German text refers
    * the user to the log file. An empty list throws nothing.
    */
   private static void reportDelayedExceptions(XMLRestoreContext context) {
      List delayedExceptions = (List)XMLRestoreContext.current().getTransientCache().removeProperty("delayExceptionList");
      if (delayedExceptions.size() == 1) {
         throw (RuntimeException)delayedExceptions.get(0);
      } else if (!delayedExceptions.isEmpty()) {
         Iterator iterator = delayedExceptions.iterator();

         while (iterator.hasNext()) {
            RuntimeException exception = (RuntimeException)iterator.next();
            Logger.fatal(true, UIText.DE("Unstimmigkeit bei der Konfiguration"), exception);
         }

         throw new IllegalUserActionException(UIText.DE("Ihre Datenbank konnte nicht in den ExampleVendor.Server importiert werden. Es gibt mehrere Unstimmigkeiten in der Konfiguration der Datenbank, eine detaillierte Auflistung finden Sie in der Protokolldatei. Bitte kontaktieren Sie den ExampleVendor.Support!"));
      }
   }

   /**
    * The Apps instance is a persisted field of this root, created in the constructor.
    */
   public Apps getApps() {
      return this.apps;
   }

   /**
    * Returns a static instance rather than a field of this root, so it is not part of the
    * persisted state.
    */
   public SkinManager getSkinManager() {
      return SarahSkinManager.INSTANCE;
   }

   /**
    * Same object as getModelFileManager, typed as the ModelFileHandler interface.
    */
   public ModelFileHandler getModelFileHandler() {
      return this.modelFileManager;
   }

   /**
    * Present only when the calling thread is registered with the SessionManager; otherwise empty.
    */
   public Optional<UploadManagerDelegate> getUploadManagerDelegate() {
      return SessionManager.isThreadRegistered() ? Optional.of(this.uploadManagerDelegate) : Optional.empty();
   }

   /**
    * Reads the persisted initialized flag in the current transaction and unboxes the stored
    * Boolean.
    */
   @Override
   public final boolean isInitialized() {
      Transaction tx = Transaction.current();
      return (Boolean)this.readField(initializedFieldIndex, tx);
   }

   /**
    * Static shortcut that is false when there is no current root, so throwDelayedDuringImport
    * treats that case like an ongoing import.
    */
   public static boolean isModelInitialized() {
      ModelRoot mr = current();
      return mr != null && mr.isInitialized();
   }

   /**
    * One-way switch: throws UnsupportedOperationException when the flag is already set, so it
    * succeeds at most once per root. After it succeeds, init refuses to run as well.
    */
   public final void modelInitialized() {
      Transaction tx = Transaction.current();
      if (this.isInitialized()) {
         throw new UnsupportedOperationException("can only be called while Initialisation!");
      } else {
         this.writeField(true, initializedFieldIndex, tx);
      }
   }

   /**
    * Builds a new factory on every call rather than keeping one.
    */
   @NotNull
   public NavigationPointFactory getInternalNavigationPointFactory() {
      return new DefaultNavigationPointFactory();
   }

   /**
    * The master-slave manager is exposed only through its facade type, which is also the declared
    * type of the field.
    */
   @NotNull
   public MasterSlaveFacade getMasterSlaveFacade() {
      return this.masterSlaveManager;
   }

   /**
    * Stores the time in the legacy long format used by init and the user by object ID, both in
    * the current transaction.
    */
   public void changePerformed(@NotNull User user) {
      Transaction tx = Transaction.current();
      this.writeField(Long.valueOf(TimeUtil.legacyUTCToLong(UTC.now())), lastChangeTimeFieldIndex, tx);
      this.writeField(Long.valueOf(user.getObjectID()), lastChangeUserFieldIndex, tx);
   }

   /**
    * Converts the stored legacy long back to UTC and then to a local date-time.
    */
   @NotNull
   public DateTime getLastChangeTime() {
      Transaction tx = Transaction.current();
      return TimeUtil.legacyLongToUTC((Long)this.readField(lastChangeTimeFieldIndex, tx)).toLocalDateTime();
   }

   /**
    * Returns the object ID last written by changePerformed or init.
    */
   public long getLastChangeUserOID() {
      Transaction tx = Transaction.current();
      return (Long)this.readField(lastChangeUserFieldIndex, tx);
   }

   /**
    * Never null for values written by the constructor, setDescription or init, since each of them
    * replaces null with an empty string.
    */
   @NotNull
   public String getDescription() {
      Transaction tx = Transaction.current();
      return (String)this.readField(descriptionFieldIndex, tx);
   }

   public void setDescription(@Nullable String description) {
      Transaction tx = Transaction.current();
      this.writeField(null == description ? "" : description, descriptionFieldIndex, tx);
   }

   /**
    * Present only while an XML restore context exists, carrying the meta information of the
    * restore file.
    */
   @NotNull
   public Optional<RestoreMetaInformation> getRestoreMetaInformation() {
      return XMLRestoreContext.exists() ? Optional.of(XMLRestoreContext.current().getRestoreFile().getMetaInfo()) : Optional.empty();
   }

   /**
    * This and the next four delegates come from static getInstance methods rather than fields of
    * this root, so none of them is persisted with it.
    */
   @NotNull
   public AttributableDelegate getAttributableDelegate() {
      return AttributableDelegateImpl.getInstance();
   }

   @NotNull
   public FullTextSearchDelegate getFullTextSearchDelegate() {
      return FullTextSearchDelegateImpl.getInstance();
   }

   @NotNull
   public NotificationHandlerDelegate getNotificationHandlerDelegate() {
      return NotificationHandlerDelegateImpl.getInstance();
   }

   @NotNull
   public FolderChangeEventDelegate getFolderChangeEventDelegate() {
      return FolderChangeEventDelegateImpl.getInstance();
   }

   @NotNull
   public PersistenceSupport getPersistenceSupport() {
      return PersistenceSupportImpl.getInstance();
   }

   /**
    * The access factories below forward to the matching Sarah access classes; the overloads differ
    * in taking an Executable or a Callable and, for one write overload, an execution priority.
    */
   public DirectWriteAccess createDirectWriteAccess(String identifier, String description, DatabaseAccess.Executable executable) {
      return SarahDirectWriteAccess.createSarahDirectWriteAccess(identifier, description, executable);
   }

   public <E> DirectWriteAccess createDirectWriteAccess(String identifier, String description, Callable<E> callable) {
      return SarahDirectWriteAccess.createSarahDirectWriteAccess(identifier, description, callable);
   }

   public <E> WriteAccess createWriteAccess(String identifier, String description, Callable<E> callable) {
      return SarahWriteAccess.createSarahWriteAccess(identifier, description, callable);
   }

   public WriteAccess createWriteAccess(String identifier, String description, WriteTransaction.ExecutionPriority priority, DatabaseAccess.Executable executable) {
      return SarahWriteAccess.createSarahWriteAccess(identifier, description, priority, executable);
   }

   public <E> ReadAccess createReadAccess(String identifier, String description, Callable<E> callable) {
      return SarahReadAccess.createSarahReadAccess(identifier, description, callable);
   }

   public <E> ReadAccess createUnblockedReadAccess(String identifier, String description, Callable<E> callable) {
      return SarahUnblockedReadAccess.createSarahUnblockedReadAccess(identifier, description, callable);
   }

   /**
    * Takes the root of the current DatabaseAccess and casts it, so a root of any other type raises
    * ClassCastException.
    */
   public static ModelRoot current() {
      return (ModelRoot)DatabaseAccess.current().getRoot();
   }

   /**
    * Parses the version string stamped by the constructor.
    */
   public SoftwareVersion getSarahVersion() {
      Transaction tx = Transaction.current();
      return SoftwareVersion.fromPersistent((String)this.readField(sarahVersionFieldIndex, tx));
   }

   /**
    * Read, increment and write happen on the same field in the same transaction: with a stored
    * value of 9999 it writes and returns 10000. The returned ID becomes the new last ID, so
    * getLastObjectID right afterwards returns the same number.
    */
   @Override
   public long getNextObjectID() {
      Transaction tx = Transaction.current();
      long nextLastObjectId = (Long)this.readField(lastObjectIdFieldIndex, tx) + 1L;
      this.writeField(nextLastObjectId, lastObjectIdFieldIndex, tx);
      return nextLastObjectId;
   }

   /**
    * Returns the last issued ID without advancing the counter.
    */
   public long getLastObjectID() {
      Transaction tx = Transaction.current();
      return (Long)this.readField(lastObjectIdFieldIndex, tx);
   }

   /**
    * Read-only view over the persistent map; changes go through setLastDomainID,
    * adjustLastDomainIDIfNecessary or init.
    */
   @NotNull
   public Map<String, Integer> getDomainManagerToLastDomainIDMap() {
      return Collections.unmodifiableMap(this.domainManagerToLastDomainIDMap);
   }

   /**
    * Null when no ID has yet been recorded for that manager name.
    */
   @Nullable
   public Integer getLastDomainID(@NotNull String domainIdentifiableDomainManager) {
      return this.domainManagerToLastDomainIDMap.get(domainIdentifiableDomainManager);
   }

   /**
    * Two-stage check: first it collects every permission the current SecurityManager does not
    * grant. Only if any were denied is a permission store built from the current user, and each
    * denied permission must then be granted by that store. Returns false at the first permission
    * that neither source grants. An empty collection, or one fully granted by the SecurityManager,
    * yields true without touching the user model.
    */
   @Override
   public boolean checkPermissions(@NotNull Collection<Permission> permissions) {
      List deniedPermissions = new ArrayList();
      com.calnolio.permission.SecurityManager sm = com.calnolio.permission.SecurityManager.current();
      Iterator permissionIterator = permissions.iterator();

      while(permissionIterator.hasNext()) {
         Permission p = (Permission)permissionIterator.next();
         if (!sm.hasPermission(p)) {
            deniedPermissions.add(p);
         }
      }

      if (deniedPermissions.size() > 0) {
         UserPermissionStore userPermissionStore = UserModel.currentUser().createPermissionStore();
         Iterator deniedIterator = deniedPermissions.iterator();

         while(deniedIterator.hasNext()) {
            Permission p = (Permission)deniedIterator.next();
            if (!userPermissionStore.grantsPermission(p)) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Copies restored state into a root that is not yet initialized and throws
    * UnsupportedOperationException otherwise. putAll merges, so manager entries absent from the
    * argument keep their current values.
    */
   public void init(@NotNull Map<String, Integer> domainManagerToLastDomainIDMap, long lastObjectID, DateTime lastChangeTime, long lastChangeUserId, String description, int playlistCounter) {
      Transaction tx = Transaction.current();
      if (this.isInitialized()) {
         throw new UnsupportedOperationException("can only be called while Initialisation!");
      } else {
         this.domainManagerToLastDomainIDMap.putAll(domainManagerToLastDomainIDMap);
         this.writeField(lastObjectID, lastObjectIdFieldIndex, tx);
         // A NIL time is stored as -1; any other time is converted to the legacy long format.
         long longTime = lastChangeTime.isNIL() ? -1L : TimeUtil.legacyUTCToLong(lastChangeTime.toUTC());
         this.writeField(longTime, lastChangeTimeFieldIndex, tx);
         this.writeField(lastChangeUserId, lastChangeUserFieldIndex, tx);
         this.writeField(null == description ? "" : description, descriptionFieldIndex, tx);
         // The root adds itself to the identifiable manager only on this path, not in the
         // constructor.
         this.getIdentifiableManager().addNewIdentifiable(this);
      }
   }

   @NotNull
   public abstract SimpleTableReport getReport(String name);

   @Nullable
   public abstract EMailNotificationHandler getEMailNotificationHandler();

   @NotNull
   public abstract ModelSearchHandler createModelSearchHandler();

   @NotNull
   public abstract WorkspaceManager getWorkspaceManager();

   @NotNull
   public DelayedExecutionManager getDelayedExecutionManager() {
      return this.delayedExecutionManager;
   }

   @NotNull
   public FileBasedObjectBaseLifeCycleManager getObjectBaseLifeCycleManager() {
      return this.objectBaseLifeCycleManager;
   }

   /**
    * Returns the same instance as getObjectBaseLifeCycleManager, typed as the internal interface.
    */
   @NotNull
   public InternalFileBasedObjectBaseLifeCycleManager getInternalObjectBaseLifeCycleManager() {
      return this.objectBaseLifeCycleManager;
   }

   @NotNull
   public abstract StateModel getStateModel();

   @NotNull
   public abstract PersistentPeriodModel getPeriodModel();

   @NotNull
   public final IndexManager getIndexManager() {
      return this.indexManager;
   }

   @NotNull
   public UserModel getUserModel() {
      return this.userModel;
   }

   @NotNull
   public TextTemplateManager getTextTemplateManager() {
      return this.textTemplateManager;
   }

   @NotNull
   public ReportManager getReportManager() {
      return this.reportManager;
   }

   @NotNull
   public ModelFileManager getModelFileManager() {
      return this.modelFileManager;
   }

   @NotNull
   public AttributeModel getAttributeModel() {
      return this.attributeModel;
   }

   @NotNull
   public AttributeValueModel getAttributeValueModel() {
      return this.attributeValueModel;
   }

   @NotNull
   public LicensableNodeManager getLicensableNodeManager() {
      return this.licensableNodeManager;
   }

   @NotNull
   public LicensableAppManager getLicensableAppManager() {
      return this.licensableAppManager;
   }

   @NotNull
   public DomainIDManager<AbstractWorkspaceDomainIdentifiable> getAbstractWorkspaceDomainIDManager() {
      return this.abstractWorkspaceDomainIDManager;
   }

   @NotNull
   public DomainIDManager<AppNodeDomainIdentifiable> getTaskableFolderDomainIdentifiableManager() {
      return this.taskableFolderDomainIdentifiableManager;
   }

   @NotNull
   public DomainIDManager<ConnectionNodeDomainIdentifiable> getConnectionNodeDomainIdentifiableManager() {
      return this.connectionNodeDomainIdentifiableManager;
   }

   @NotNull
   public DomainIDManager<UserFolderDomainIdentifiable> getUserFolderDomainIDManager() {
      return this.userFolderDomainIDManager;
   }

   @NotNull
   public DomainIDManager<UserGroupDomainIdentifiable> getUserGroupDomainIDManager() {
      return this.userGroupDomainIDManager;
   }

   @NotNull
   public DomainIDManager<UserDomainIdentifiable> getUserDomainIDManager() {
      return this.userDomainIDManager;
   }

   @NotNull
   public DomainIDManager<FileNode2DomainIdentifiable> getFileNodeDomainIDManager() {
      return this.fileNodeDomainIDManager;
   }

   @NotNull
   public AppPermissionModel getAppPermissionModel() {
      return this.appPermissionModel;
   }

   @NotNull
   public OperationProtocol getOperationProtocol() {
      return this.operationProtocol;
   }

   /**
    * Overwrites unconditionally, so it can also lower a stored ID; adjustLastDomainIDIfNecessary
    * only ever raises it.
    */
   protected void setLastDomainID(@NotNull String domainIdentifiableDomainManager, int lastDomainID) {
      this.domainManagerToLastDomainIDMap.put(domainIdentifiableDomainManager, lastDomainID);
   }

   /**
    * Only raises the stored last ID: with 12 stored, a new value of 10 keeps 12 and 15 stores 15.
    * A missing entry takes the new value, and an equal value leaves the map unchanged.
    */
   protected void adjustLastDomainIDIfNecessary(String domainManager, int newLastDomainID) {
      Integer integer = this.domainManagerToLastDomainIDMap.get(domainManager);
      if (integer == null) {
         this.domainManagerToLastDomainIDMap.put(domainManager, newLastDomainID);
      } else if (integer < newLastDomainID) {
         this.domainManagerToLastDomainIDMap.put(domainManager, newLastDomainID);
      }

   }

   public abstract PersistenceManager getPersistenceManager();

   /**
    * Lookups use the exact runtime class under which loadSubModelRoots stored the instance, so
    * asking with an interface or superclass returns null. The cast to T is unchecked.
    */
   public <T extends SubModelRoot> T getSubModelRoot(Class<T> subModelRootClass) {
      return (T)(this.subModelRoots.get(subModelRootClass));
   }

   /**
    * Gets provider instances through ServiceProvider, passing a supplier that builds a
    * ServiceLoader on the class loader of this root's runtime class. Each provider is asked to
    * create a sub-model root for this root; null results are skipped.
    */
   private void loadSubModelRoots() {
      Iterator providers = ServiceProvider.getServiceIteratorIfPresent(SubModelRootProviderService.class, () -> {
         return ServiceLoader.load(SubModelRootProviderService.class, this.getClass().getClassLoader());
      });

      while(providers.hasNext()) {
         SubModelRootProviderService subModelRootProviderService = (SubModelRootProviderService)providers.next();
         SubModelRoot subModelRoot = subModelRootProviderService.createSubModelRoot(this);
         if (subModelRoot != null) {
            // put returns the earlier entry for the same concrete class, which is how duplicates
            // are found; the new root is already in the map when the exception is thrown.
            SubModelRoot prev = this.subModelRoots.put(subModelRoot.getClass(), subModelRoot);
            if (prev != null) {
               throw new IllegalStateException(String.format("SubModelRoot of class '%s' already registered!", subModelRoot.getClass().getName()));
            }
         }
      }

   }

   public abstract RESTContract loadRESTContract(Int32 contractId) throws IOException;

   @NotNull
   public SarahRQLManagerAndServiceHandler getSarahRqlManagerAndServiceHandler() {
      return this.rqlManagerAndServiceHandler;
   }

   /**
    * Rebuilds the root from a log element by handing it to the superclass. None of the no-argument
    * constructor's defaults are written here, and sub-model roots are not loaded.
    */
   public ModelRoot(LogConstructorElement lce) {
      super(lce);
   }

   /**
    * Snapshot counterpart of the log constructor; it also only delegates to the superclass.
    */
   public ModelRoot(InstanceConstructorElement ice) {
      super(ice);
   }

   /**
    * Indices below 5 belong to the superclass, and 5 to 36 map to this class's fields in
    * index-constant order: absolute index 7 gives case 2, lastObjectID. Index 37 and above reach
    * case 32 or default and throw. The primitive fields are returned boxed.
    */
   @Override
   public Object _ln_getFieldValue(int index) {
      if (index < 5) {
         return super._ln_getFieldValue(index);
      } else {
         switch(index - 5) {
         case 0:
            return this.domainManagerToLastDomainIDMap;
         case 1:
            return this.subModelRoots;
         case 2:
            return this.lastObjectID;
         case 3:
            return this.description;
         case 4:
            return this.persistentSarahVersion;
         case 5:
            return this.initialized;
         case 6:
            return this.lastChangeTime;
         case 7:
            return this.lastChangeUserOID;
         case 8:
            return this.indexManager;
         case 9:
            return this.modelFileManager;
         case 10:
            return this.licensableNodeManager;
         case 11:
            return this.masterSlaveManager;
         case 12:
            return this.rqlManagerAndServiceHandler;
         case 13:
            return this.delayedExecutionManager;
         case 14:
            return this.uploadManagerDelegate;
         case 15:
            return this.objectBaseLifeCycleManager;
         case 16:
            return this.userModel;
         case 17:
            return this.textTemplateManager;
         case 18:
            return this.appPermissionModel;
         case 19:
            return this.operationProtocol;
         case 20:
            return this.reportManager;
         case 21:
            return this.attributeModel;
         case 22:
            return this.attributeValueModel;
         case 23:
            return this.licensableAppManager;
         case 24:
            return this.abstractWorkspaceDomainIDManager;
         case 25:
            return this.taskableFolderDomainIdentifiableManager;
         case 26:
            return this.connectionNodeDomainIdentifiableManager;
         case 27:
            return this.fileNodeDomainIDManager;
         case 28:
            return this.userFolderDomainIDManager;
         case 29:
            return this.userGroupDomainIDManager;
         case 30:
            return this.userDomainIDManager;
         case 31:
            return this.apps;
         case 32:
         default:
            throw new IllegalStateException("wrong index: " + index);
         }
      }
   }

   /**
    * Mirror of _ln_getFieldValue with a cast to each field's type. A value of the wrong type
    * raises ClassCastException, and null for the long or boolean fields fails on unboxing.
    */
   @Override
   public void _ln_setFieldValue(int index, Object data) {
      if (index < 5) {
         super._ln_setFieldValue(index, data);
      } else {
         switch(index - 5) {
         case 0:
            this.domainManagerToLastDomainIDMap = (PersistentMap)data;
            break;
         case 1:
            this.subModelRoots = (PersistentMap)data;
            break;
         case 2:
            this.lastObjectID = (Long)data;
            break;
         case 3:
            this.description = (String)data;
            break;
         case 4:
            this.persistentSarahVersion = (String)data;
            break;
         case 5:
            this.initialized = (Boolean)data;
            break;
         case 6:
            this.lastChangeTime = (Long)data;
            break;
         case 7:
            this.lastChangeUserOID = (Long)data;
            break;
         case 8:
            this.indexManager = (IndexManager)data;
            break;
         case 9:
            this.modelFileManager = (ModelFileManager)data;
            break;
         case 10:
            this.licensableNodeManager = (LicensableNodeManager)data;
            break;
         case 11:
            // The cast is to MasterSlaveFacade because that is the declared field type, not the
            // concrete manager class.
            this.masterSlaveManager = (MasterSlaveFacade)data;
            break;
         case 12:
            this.rqlManagerAndServiceHandler = (SarahRQLManagerAndServiceHandler)data;
            break;
         case 13:
            this.delayedExecutionManager = (DelayedExecutionManager)data;
            break;
         case 14:
            this.uploadManagerDelegate = (UploadManagerDelegate)data;
            break;
         case 15:
            this.objectBaseLifeCycleManager = (FileBasedObjectBaseLifeCycleManagerImpl)data;
            break;
         case 16:
            this.userModel = (UserModel)data;
            break;
         case 17:
            this.textTemplateManager = (TextTemplateManager)data;
            break;
         case 18:
            this.appPermissionModel = (AppPermissionModel)data;
            break;
         case 19:
            this.operationProtocol = (OperationProtocol)data;
            break;
         case 20:
            this.reportManager = (ReportManager)data;
            break;
         case 21:
            this.attributeModel = (AttributeModel)data;
            break;
         case 22:
            this.attributeValueModel = (AttributeValueModel)data;
            break;
         case 23:
            this.licensableAppManager = (LicensableAppManager)data;
            break;
         case 24:
            this.abstractWorkspaceDomainIDManager = (DomainIDManager)data;
            break;
         case 25:
            this.taskableFolderDomainIdentifiableManager = (DomainIDManager)data;
            break;
         case 26:
            this.connectionNodeDomainIdentifiableManager = (DomainIDManager)data;
            break;
         case 27:
            this.fileNodeDomainIDManager = (DomainIDManager)data;
            break;
         case 28:
            this.userFolderDomainIDManager = (DomainIDManager)data;
            break;
         case 29:
            this.userGroupDomainIDManager = (DomainIDManager)data;
            break;
         case 30:
            this.userDomainIDManager = (DomainIDManager)data;
            break;
         case 31:
            this.apps = (Apps)data;
            break;
         case 32:
         default:
            throw new IllegalStateException("wrong index: " + index);
         }

      }
   }

   /**
    * 5 superclass fields plus the 32 own fields at relative indices 0 to 31.
    */
   @Override
   public int _ln_getFieldCount() {
      return 37;
   }

   /**
    * The returned names equal the Java field names and must stay aligned with the other index
    * switches.
    */
   @Override
   public String _ln_getFieldName(int index) {
      if (index < 5) {
         return super._ln_getFieldName(index);
      } else {
         switch(index - 5) {
         case 0:
            return "domainManagerToLastDomainIDMap";
         case 1:
            return "subModelRoots";
         case 2:
            return "lastObjectID";
         case 3:
            return "description";
         case 4:
            return "persistentSarahVersion";
         case 5:
            return "initialized";
         case 6:
            return "lastChangeTime";
         case 7:
            return "lastChangeUserOID";
         case 8:
            return "indexManager";
         case 9:
            return "modelFileManager";
         case 10:
            return "licensableNodeManager";
         case 11:
            return "masterSlaveManager";
         case 12:
            return "rqlManagerAndServiceHandler";
         case 13:
            return "delayedExecutionManager";
         case 14:
            return "uploadManagerDelegate";
         case 15:
            return "objectBaseLifeCycleManager";
         case 16:
            return "userModel";
         case 17:
            return "textTemplateManager";
         case 18:
            return "appPermissionModel";
         case 19:
            return "operationProtocol";
         case 20:
            return "reportManager";
         case 21:
            return "attributeModel";
         case 22:
            return "attributeValueModel";
         case 23:
            return "licensableAppManager";
         case 24:
            return "abstractWorkspaceDomainIDManager";
         case 25:
            return "taskableFolderDomainIdentifiableManager";
         case 26:
            return "connectionNodeDomainIdentifiableManager";
         case 27:
            return "fileNodeDomainIDManager";
         case 28:
            return "userFolderDomainIDManager";
         case 29:
            return "userGroupDomainIDManager";
         case 30:
            return "userDomainIDManager";
         case 31:
            return "apps";
         case 32:
         default:
            throw new IllegalStateException("wrong index: " + index);
         }
      }
   }

   /**
    * None of this class's fields are swapped; indices outside the range throw like the other
    * switches.
    */
   @Override
   public boolean _ln_isSwappedField(int fieldIndex) {
      if (fieldIndex < 5) {
         return super._ln_isSwappedField(fieldIndex);
      } else {
         switch(fieldIndex - 5) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
            return false;
         case 32:
         default:
            throw new IllegalStateException("wrong index: " + fieldIndex);
         }
      }
   }

   // Field indices of this class start after the five fields of the superclass.
   private Object readField(int fieldIndex, Transaction tx) {
      return this._ln_getChangeManager(tx).getFieldValue(this, fieldIndex + 5, tx);
   }

   /**
    * Writes go through the transaction's change manager instead of assigning the Java field, using
    * the same offset of 5 as readField.
    */
   private void writeField(Object value, int fieldIndex, Transaction tx) {
      this._ln_getChangeManager(tx).setFieldValue(this, fieldIndex + 5, value, tx);
   }

   /**
    * Swap data is addressed by the superclass field count plus the relative index.
    */
   private Object readSwapField(int fieldIndex, Transaction tx) {
      return tx.readSwapData(this, fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int fieldIndex, Transaction tx) {
      tx.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data)value);
   }

   static {
      BASE_OWNER_INFORMATION = OwnerInformation.EMPTY;
   }

   private static long delayTimeoutMillis = 10000L;
   private static String delayExceptionListKey = "delayExceptionList";
   /**
    * Highest domain ID issued so far, keyed by domain manager name.
    */
   private PersistentMap<String, Integer> domainManagerToLastDomainIDMap;
   /**
    * Sub-model roots keyed by their concrete class.
    */
   private PersistentMap<Class<? extends SubModelRoot>, SubModelRoot> subModelRoots;
   /**
    * Last issued object ID, advanced by getNextObjectID.
    */
   private long lastObjectID;
   private String description;
   private String persistentSarahVersion;
   private boolean initialized;
   /**
    * Last change time in the legacy long format; -1 when init received a NIL time.
    */
   private long lastChangeTime;
   /**
    * Object ID of the user behind the last recorded change.
    */
   private long lastChangeUserOID;
   private IndexManager indexManager;
   private ModelFileManager modelFileManager;
   private LicensableNodeManager licensableNodeManager;
   private MasterSlaveFacade masterSlaveManager;
   private SarahRQLManagerAndServiceHandler rqlManagerAndServiceHandler;
   private DelayedExecutionManager delayedExecutionManager;
   private UploadManagerDelegate uploadManagerDelegate;
   private FileBasedObjectBaseLifeCycleManagerImpl objectBaseLifeCycleManager;
   private UserModel userModel;
   private TextTemplateManager textTemplateManager;
   private AppPermissionModel appPermissionModel;
   private OperationProtocol operationProtocol;
   private ReportManager reportManager;
   private AttributeModel attributeModel;
   private AttributeValueModel attributeValueModel;
   private LicensableAppManager licensableAppManager;
   private DomainIDManager<AbstractWorkspaceDomainIdentifiable> abstractWorkspaceDomainIDManager;
   private DomainIDManager<AppNodeDomainIdentifiable> taskableFolderDomainIdentifiableManager;
   private DomainIDManager<ConnectionNodeDomainIdentifiable> connectionNodeDomainIdentifiableManager;
   private DomainIDManager<FileNode2DomainIdentifiable> fileNodeDomainIDManager;
   private DomainIDManager<UserFolderDomainIdentifiable> userFolderDomainIDManager;
   private DomainIDManager<UserGroupDomainIdentifiable> userGroupDomainIDManager;
   private DomainIDManager<UserDomainIdentifiable> userDomainIDManager;
   private Apps apps;
   /**
    * Relative positions used by readField and writeField: lastObjectIdFieldIndex 2 is stored at
    * absolute index 7, the case 2 branch of the _ln_ switches.
    */
   private static int domainMapFieldIndex = 0;
   private static int subModelRootsFieldIndex = 1;
   private static int lastObjectIdFieldIndex = 2;
   private static int descriptionFieldIndex = 3;
   private static int sarahVersionFieldIndex = 4;
   private static int initializedFieldIndex = 5;
   private static int lastChangeTimeFieldIndex = 6;
   private static int lastChangeUserFieldIndex = 7;
   private static int indexManagerFieldIndex = 8;
   private static int modelFileManagerFieldIndex = 9;
   private static int licensableNodeManagerFieldIndex = 10;
   private static int masterSlaveManagerFieldIndex = 11;
   private static int rqlManagerFieldIndex = 12;
   private static int delayedExecutionManagerFieldIndex = 13;
   private static int uploadManagerFieldIndex = 14;
   private static int objectBaseLifeCycleManagerFieldIndex = 15;
   private static int userModelFieldIndex = 16;
   private static int textTemplateManagerFieldIndex = 17;
   private static int appPermissionModelFieldIndex = 18;
   private static int operationProtocolFieldIndex = 19;
   private static int reportManagerFieldIndex = 20;
   private static int attributeModelFieldIndex = 21;
   private static int attributeValueModelFieldIndex = 22;
   private static int licensableAppManagerFieldIndex = 23;
   private static int abstractWorkspaceDomainIDManagerFieldIndex = 24;
   private static int taskableFolderFieldIndex = 25;
   private static int connectionNodeFieldIndex = 26;
   private static int fileNodeDomainIDManagerFieldIndex = 27;
   private static int userFolderDomainIDManagerFieldIndex = 28;
   private static int userGroupDomainIDManagerFieldIndex = 29;
   private static int userDomainIDManagerFieldIndex = 30;
   private static int appsFieldIndex = 31;
   private static int unusedFieldIndex = 32;
}
