/*
 * Keeps the server's task-management tree, read from or first written to a config file, and turns
 * its job map elements into the executable job definitions that the job system schedules. On start
 * it loads the tree, builds the definitions, attaches any queued RDBMS exports and restores stored
 * results. It then registers as job observer and as definition producer. Later edits (file upload,
 * restart options, daily start time, added exports, database renames) write the file back, and
 * most of them also rebuild the definitions and fire a change event. Finished job results are kept
 * per element ID and flushed through a result store. Most methods read the tree, so they need
 * start to have run first.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.AbstractDatabaseRelatedJobElement;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RestartJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMessageJobElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.DailyExecutionConfig;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.ExecutableJobDefinition;
import com.calnolio.sarah.server.jobsystem.ExecutableJobDefinitionProducer;
import com.calnolio.sarah.server.jobsystem.JobExecutionGroup;
import com.calnolio.sarah.server.jobsystem.JobPersistenceConfiguration;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserver;
import com.calnolio.sarah.server.misc.LauncherConfig;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.imdb.DatabaseListener;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wired in three ways: as the definition producer that JobSystemControl queries, as a job observer
 * that records results, and as a database listener that reacts to renames.
 */
public class TaskManagementConfig extends AbstractApplicationComponent implements ExecutableJobDefinitionProducer,
   DatabaseListener, JobSystemObserver {
   /**
    * Used by both the builder and getInstance, so both resolve to the same registered component.
    */
   private static final ApplicationComponentID componentId = ApplicationComponentID
      .createWithApplicationComponentClass(TaskManagementConfig.class);
   /**
    * Resolved against the application's config directory, and also passed as the source name when
    * saving to or loading from byte streams.
    */
   private static final String configFileName = "taskConfig.lntask";
   //element ID of the daily task job map element
   private static final UUID dailyTaskId = UUID.fromString("b8281cc1-02b1-409b-968b-571bc6a7ed93");

   /**
    * {@code null} until the configuration has been loaded.
    */
   private TaskManagement taskManagement;
   /**
    * The configured executable jobs, keyed by job definition ID.
    */
   private Map<UUID, ExecutableJobDefinition<JobExecutionState>> jobDefinitions = new HashMap<>();
   /**
    * Keyed by job map element ID, which is matched against job definition IDs. Replaced as a whole
    * in executeStart and pruned when a new config is uploaded. Each change is written out through
    * persistJobResults.
    */
   private ConcurrentMap<UUID, JobExecutionResult> lastExecutionResults = new ConcurrentHashMap<>();

   //legacy elements used when creating the default daily task
   private LNElement dailyTaskLegacyElement;
   /**
    * Read together with dailyTaskLegacyElement only by ensureDailyTaskElement, which runs only
    * when no config file exists yet and then clears both.
    */
   private LNElement backupLegacyElement;
   private final JobResultStore jobResultStore;
   /**
    * Holds exports that were requested before the tree was loaded; executeStart replays them after
    * the definitions are built.
    */
   private final List<RDBMSExportJobElement.RDBMSExportConfigContainer> pendingRdbmsExports = new ArrayList<>();

   /**
    * Registers as a database listener at construction time, before start.
    */
   protected TaskManagementConfig(final JobPersistenceConfiguration persistenceConfiguration) {
      jobResultStore = new JobResultStore(persistenceConfiguration);
      IMDBManager.instance().addListener(this);
   }

   /**
    * The supplier defers construction until the application creates the component, passing the
    * persistence configuration on to the result store.
    */
   public static ApplicationComponentBuilder createApplicationComponentBuilder(final JobPersistenceConfiguration jobPersistenceConfiguration) {
      return new DefaultApplicationComponentBuilder(componentId, true,
                                                    () -> new TaskManagementConfig(jobPersistenceConfiguration));
   }

   /**
    * Returns the component that was registered under componentId.
    */
   public static TaskManagementConfig getInstance() {
      return Application.getApplicationComponent(componentId);
   }

   /**
    * The count reflects the last rebuild of the definitions, not the current state of the tree.
    */
   @Override
   public String getStatus() {
      return "TaskManagementConfig" +
             "\n" +
             "====================" +
             "\n" +
             "parsed job definitions: " + jobDefinitions.size();
   }

   /**
    * Used for JobSystemControl (scheduling and execution).
    */
   @Nullable
   @Override
   public ExecutableJobDefinition<JobExecutionState> getJobDefinition(@Nullable final UUID jobDefinitionID) {
      // A null ID yields null without a lookup, and an unknown ID also yields null.
      return jobDefinitionID != null ? jobDefinitions.get(jobDefinitionID) : null;
   }

   /**
    * Used for JobSystemControl (scheduling and execution).
    */
   @Override
   public List<ExecutableJobDefinition<JobExecutionState>> getJobExecutionDefinitions() {
      // Returns a snapshot copy, so callers never hold the internal map while a rebuild clears and
      // refills it.
      return new ArrayList<>(jobDefinitions.values());
   }

   /**
    * @return {@code null} if no execution result is known for the job
    */
   @Override
   public JobExecutionResult getLastExecutionResultOrNull(final UUID jobDefinitionID) {
      // The key is the job map element ID, the same value that jobExecutionStateChanged compares
      // with the job's definition ID.
      return lastExecutionResults.get(jobDefinitionID);
   }

   @Override
   public void imdbManagerChanged(final DatabaseListener.Event event) {
      // Only renames are handled; other event types leave the tree and the file untouched.
      // Definitions are not rebuilt here.
      if (event.getType() == DatabaseListener.Event.Type.DATABASE_RENAMED) {
         Iterator<AbstractJobElement> executionIter = TaskManagementUtil.getJobElements(taskManagement
                                                                                         .getExecutionGroupRootElement()
                                                                                         .getTreeIterator());
         while (executionIter.hasNext()) {
            AbstractJobElement abstractJobElement = executionIter.next();
            // This is an else-if chain, so an element that matches more than one type is updated
            // only by the first matching branch. In isModelKeyInUse, by contrast, each type check
            // runs on its own.
            if (abstractJobElement instanceof AbstractDatabaseRelatedJobElement) {
               AbstractDatabaseRelatedJobElement databaseRelatedJobElement =
                  (AbstractDatabaseRelatedJobElement)abstractJobElement;
               databaseRelatedJobElement.updateModelKey(event.getOldModelKey(), event.getModelKey());
            }
            else if (abstractJobElement instanceof SendMessageJobElement) {
               ((SendMessageJobElement)abstractJobElement).updateModelKey(event.getOldModelKey(), event.getModelKey());
            }
            else if (abstractJobElement instanceof RDBMSExportJobElement) {
               ((RDBMSExportJobElement)abstractJobElement).updateModelKey(event.getOldModelKey(), event.getModelKey());
            }
         }

         Iterator<ConnectionElement> connectionIter =
            TaskManagementUtil.connectionElements(taskManagement.getConnectionRootElement().getTreeIterator());
         while (connectionIter.hasNext()) {
            ConnectionElement connection = connectionIter.next();
            // Only connections that target this server name a local database; other connections
            // are left alone.
            if (connection.isUseCurrentServer()) {
               // Compares the stored name text with the old key's string form, the same comparison
               // used in isModelKeyInUse.
               if (connection.getDatabaseName().equals(event.getOldModelKey().toString())) {
                  connection.setDatabaseName(null, event.getModelKey());
               }
            }
         }
         // Persists the renamed keys; an IOException turns into an IllegalStateException.
         saveConfigFile();
      }
   }

   @Override
   public void jobExecutionStateChanged(final ExecutableJob job) {
      // Records only states that fall strictly between STARTED and FAILED in the enum's declared
      // order, so STARTED itself, FAILED and every later state are ignored.
      if (job.getExecutionResult().getExecutionState().compareTo(JobExecutionState.STARTED) > 0 &&
          job.getExecutionResult().getExecutionState().compareTo(JobExecutionState.FAILED) < 0) {   //whitelist
         // Scans the whole tree for job map elements whose element ID equals the job's definition
         // ID; every match gets the same result object.
         Iterator<JobMapElement> iter = new IteratorUtil.TypeFilterIterator<JobMapElement, AbstractDOMNode>(
            taskManagement.getTreeIterator()) {
            @Override
            public JobMapElement filter(final AbstractDOMNode node) {
               return node instanceof JobMapElement && node.getElementID().equals(job.getJobDefinitionID()) ?
                      (JobMapElement)node : null;
            }
         };
         while (iter.hasNext()) {
            JobMapElement next = iter.next();
            lastExecutionResults.put(next.getElementID(), job.getExecutionResult());
         }
         // Writes to the store even when no element matched.
         persistJobResults();
      }
   }

   /**
    * Does nothing; definition changes are not tracked by this component.
    */
   @Override
   public void jobDefinitionsChanged() {
   }

   /**
    * Follows the same walk as the rename handler but stops at the first reference. It returns
    * false only when no job element and no current-server connection uses the key.
    */
   public boolean isModelKeyInUse(ModelKey key) {
      Iterator<AbstractJobElement> executionIter = TaskManagementUtil.getJobElements(taskManagement
                                                                                         .getExecutionGroupRootElement()
                                                                                         .getTreeIterator());
      while (executionIter.hasNext()) {
         AbstractJobElement abstractJobElement = executionIter.next();
         if (abstractJobElement instanceof AbstractDatabaseRelatedJobElement) {
            AbstractDatabaseRelatedJobElement databaseRelatedJobElement =
               (AbstractDatabaseRelatedJobElement)abstractJobElement;
            if (databaseRelatedJobElement.usesModelKey(key)) {
               return true;
            }
         }
         if (abstractJobElement instanceof SendMessageJobElement) {
            SendMessageJobElement sendMessageElement = (SendMessageJobElement)abstractJobElement;
            if (sendMessageElement.usesModelKey(key)) {
               return true;
            }
         }
         if (abstractJobElement instanceof RDBMSExportJobElement) {
            RDBMSExportJobElement rdbmsExportJobElement = (RDBMSExportJobElement)abstractJobElement;
            if (rdbmsExportJobElement.usesModelKey(key)) {
               return true;
            }
         }
      }

      Iterator<ConnectionElement> connectionIter =
         TaskManagementUtil.connectionElements(taskManagement.getConnectionRootElement().getTreeIterator());
      while (connectionIter.hasNext()) {
         ConnectionElement connection = connectionIter.next();
         if (connection.isUseCurrentServer()) {
            // A match by name text counts only for connections to the current server.
            if (connection.getDatabaseName().equals(key.toString())) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Takes effect only if set before start, and only when no config file exists yet.
    */
   public void setDailyTaskLegacyElement(@Nullable final LNElement dailyTaskLegacyElement) {
      this.dailyTaskLegacyElement = dailyTaskLegacyElement;
   }

   public void setBackupLegacyElement(@Nullable final LNElement backupLegacyElement) {
      this.backupLegacyElement = backupLegacyElement;
   }

   /**
    * Serializes the current tree into memory with the same handler and the least available version
    * used for file saves, under the config file name. An IOException is not expected when writing
    * to a byte array, so it is wrapped in an IllegalStateException.
    */
   public byte[] getTaskManagementConfigFile() {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
      try {
         handler.save(taskManagement, os, new TaskManagementXMLStreamHandler(),
            taskManagement.getLeastAvailableVersion(), configFileName);
      }
      catch (IOException e) {
         String message = "snh: io exception on array write";
         throw new IllegalStateException(message, e);
      }
      return os.toByteArray();
   }

   /**
    * Replaces the stored task configuration with the given one and reloads it.
    * <p>
    * Scheduling is stopped while the configuration is replaced.
    *
    * @param content task configuration LNTASK XML
    */
   public void updateTaskManagementConfigFile(final byte[] content) {
      JobSystemControl jobSystemControl = JobSystemControl.getInstance();
      // Stopping scheduling first keeps jobs from being scheduled while the tree is swapped; the
      // finally block restarts it even when a step throws.
      jobSystemControl.stopScheduling();
      File taskConfigFile = new File(Application.getApplicationPaths().getConfigDir(), configFileName);
      DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
      try {
         // The bytes reach disk before they are parsed again from the same array, so if parsing
         // fails the file already holds the new content while the in-memory tree is still the old
         // one.
         FileSupport.saveBytes(taskConfigFile, content, true);
      }
      catch (IOException e) {
         throw new IllegalStateException("could not save taskmanagement config file, probably lost tasks!", e);
      }

      try {
         TaskManagement updatedTaskManagement =
            (TaskManagement)handler.loadWithoutLicenseChecking(new ByteArrayInputStream(content),
               new TaskManagementXMLStreamHandler(), configFileName);
         // Must run while taskManagement still points at the old tree, because it compares old and
         // new time configurations.
         pruneChangedResults(updatedTaskManagement);
         taskManagement = updatedTaskManagement;
         // Rebuilds the definitions from the new tree and fires the change event so the job system
         // picks them up.
         rebuildJobDefinitionsAndNotify();
      }
      catch (IOException e) {
         throw new IllegalStateException("snh: io exception on array read", e);
      }
      finally {
         jobSystemControl.startScheduling();
      }
   }

   public Map<JobExecutionGroupElement, List<JobMapElement>> getExecutionGroupJobMapMapping() {
      // Every direct child of the execution-group root is cast to JobExecutionGroupElement, so any
      // other child type would raise a ClassCastException. Job map elements are gathered from each
      // group's whole subtree. The HashMap gives no fixed group order.
      Map<JobExecutionGroupElement, List<JobMapElement>> mapping =
         new HashMap<JobExecutionGroupElement, List<JobMapElement>>();
      for (AbstractDOMNode n : taskManagement.getExecutionGroupRootElement().getChildren()) {
         JobExecutionGroupElement jobExecutionGroup = (JobExecutionGroupElement)n;
         mapping.put(jobExecutionGroup, TaskManagementUtil.jobMapElements(jobExecutionGroup.getTreeIterator()));
      }
      return mapping;
   }

   /**
    * Before start the config is only queued. After start it is inserted at once, which saves the
    * file and rebuilds the definitions.
    */
   public void addLegacyRDBMSJobElementForDatabase(@NotNull RDBMSExportJobElement.RDBMSExportConfigContainer config) {
      if (taskManagement == null) {
         //task management is not yet restored
         pendingRdbmsExports.add(config);
      }
      else {
         addRdbmsExportElement(config);
      }
   }

   /**
    * A lazy filter over getRestartJobElements that keeps only activated elements.
    */
   public Iterator<RestartJobElement> findActiveRestartTasks() {
      return IteratorUtil.getFilterIterator(getRestartJobElements(),
                                            abstractJobElement -> abstractJobElement.isActivated());
   }

   /**
    * Lazy: the tree is walked as the caller iterates. The filter returns null for nodes it skips.
    */
   public Iterator<RestartJobElement> getRestartJobElements() {
      return IteratorUtil.getTypeFilterIterator(
         taskManagement.getTreeIterator(),
         node -> node instanceof RestartJobElement ? (RestartJobElement)node : null
      );
   }

   /**
    * Applies both flags to every restart element, whether activated or not, then saves once.
    * Definitions are not rebuilt.
    */
   public void modifyAllRestartJobElements(final boolean nextReleaseTrain, final boolean nonLTS) {
      getRestartJobElements().forEachRemaining(job -> {
         job.setSoftwareUpdateToNextReleaseTrain(null, nextReleaseTrain);
         job.setSoftwareUpdateToNonLTS(null, nonLTS);
      });
      saveConfigFile();
   }

   /**
    * Matches elements by their toString text. It returns false when nothing matches and throws
    * when the first match is not daily. For a daily match it replaces the times with the single
    * given time, saves, rebuilds, and only then throws if a second match exists. By that point the
    * first element has already been changed and saved.
    */
   public boolean setupDailyStartTime(String jobFileName, TimeOfDay startTime) {
      Iterator<JobMapElement> iterator = IteratorUtil.getTypeFilterIterator(
         taskManagement.getTreeIterator(),
         node -> node instanceof JobMapElement && node.toString().equals(jobFileName) ? (JobMapElement)node : null
      );
      if (iterator.hasNext()) {
         JobMapElement job = iterator.next();
         AbstractJobMapExecutionConfig config = job.getConfig();
         if (config instanceof DailyExecutionConfig) {
            ((DailyExecutionConfig)config).setValue(null, job, "times",
                                                    new ArrayList<>(List.of(startTime)));
            saveConfigFile();
            rebuildJobDefinitionsAndNotify();
            if (iterator.hasNext()) {
               throw new IllegalStateException("found two job file elements with the name " + jobFileName);
            }
            return true;
         }
         throw new IllegalStateException("Could not setup random start time for '" + jobFileName +
                                         "' as it is not executed on a daily basis.");
      }
      return false;
   }

   /**
    * Searches for AbstractJobElements of a class or of its descendants.
    *
    * @param clazz the class
    * @return the keys of the found elements
    */
   public Set<UUID> getAllJobElements(@NotNull final Class<? extends AbstractJobElement> clazz) {
      // Uses isInstance, so subclass instances match too. Collecting into a Set merges duplicate
      // IDs.
      return IteratorUtil.buildSet(IteratorUtil.getTypeFilterIterator(
         taskManagement.getTreeIterator(),
         node -> clazz.isInstance(node) ? node.getElementID() : null
      ));
   }

   @Override
   protected void executeStart() {
      // The order matters: the tree must exist before definitions are built, and definitions must
      // exist before pending exports, because adding an export rebuilds and fires.
      loadOrCreateConfigFile();
      rebuildJobDefinitions();
      addPendingRdbmsExports();
      jobResultStore.restore();
      // Replaces the empty map from the field initializer with a copy of the stored results.
      lastExecutionResults = new ConcurrentHashMap<>(jobResultStore.getStoredResults());
      // Only when the store reports a last job ID is that job's result reconciled, stored and
      // committed.
      if (jobResultStore.getLastJobId() != null) {
         JobExecutionResult lastResult = jobResultStore.getLastResult();
         //if the job is interrupted we have to decide whether it actually failed
         if (lastResult.getExecutionState() == JobExecutionState.STARTED) {
            // A STARTED result counts as failed if a fallback version was requested, and as
            // finished otherwise.
            if (LauncherConfig.getVersionThatRequestedFallBack() != null) {
               lastResult.setExecutionState(JobExecutionState.FINISHED_WITH_ERROR);
            }
            else {
               lastResult.setExecutionState(JobExecutionState.FINISHED);
            }
         }
         else if (lastResult.getExecutionState() == JobExecutionState.STARTED_ERROR_OCCURRED) {
            lastResult.setExecutionState(JobExecutionState.FINISHED_WITH_ERROR);
         }
         lastExecutionResults.put(jobResultStore.getLastJobId(), lastResult);
         // Writes a copy of the full map and commits it, whereas persistJobResults flushes.
         jobResultStore.store(new HashMap<>(lastExecutionResults));
         jobResultStore.commit();
      }
      // Registration comes last, so callbacks and definition queries see the loaded tree, the
      // definitions and the restored results.
      JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(this);
      JobSystemControl.getInstance().setJobDefinitionProducer(this);
      // The listener added in the constructor is registered exactly once, so database rename
      // events keep reaching this component while it is running.
      IMDBManager.instance().removeListener(this);
      IMDBManager.instance().addListener(this);
   }

   @Override
   protected void executePrepareStop() {
      // Deregistering first stops further results from being recorded during shutdown.
      JobSystemControl.getInstance().getJobObserverSupport().deregisterJobObserver(this);
      if (Application.hasExtendedState(SarahServerExtendedState.RESTARTING)) {
         // Only when restarting, the first executing job whose definition belongs to this
         // component is stored as interrupted with its start time; the break skips any others.
         for (ExecutableJob job : JobSystemControl.getCurrentlyExecutingJobs()) {
            if (getJobDefinition(job.getJobDefinitionID()) != null) {
               jobResultStore.storeInterruptedJob(job.getJobDefinitionID(), job.getExecutionResult().getStartTime());
               break;
            }
         }
         persistJobResults();
      }
   }

   @Override
   protected void executeStop() {
      // Stops rename events after the component stops; executeStart removes and adds the listener
      // again.
      IMDBManager.instance().removeListener(this);
   }

   /**
    * A NIL ID or an ID with no known result is ignored. Otherwise the duration is the time from
    * the recorded start until now; a start of 10:00 with now at 10:05 stores five minutes, and the
    * map is then persisted.
    */
   void updateExecutionDuration(@NotNull final UUID jobId, @NotNull final DateTime now) {
      if (jobId.isNIL()) {
         return;
      }
      JobExecutionResult lastResult = lastExecutionResults.get(jobId);
      if (lastResult != null) {
         lastResult.setDuration((Time)lastResult.getStartTime().timeUntil(now));
         persistJobResults();
      }
   }

   /**
    * Persists the last execution results.
    */
   private void persistJobResults() {
      // The store receives a copy, so later map changes do not reach it until the next call.
      jobResultStore.store(new HashMap<>(lastExecutionResults));
      jobResultStore.flush();
   }

   /**
    * On an IOException the in-memory tree keeps its changes while the file does not, and an
    * IllegalStateException is thrown.
    */
   private void saveConfigFile() {
      try {
         DOMImportExportHandler.createHandlerForDOMExecution().save(taskManagement, new File(Application
                                                                         .getApplicationPaths()
                                                                         .getConfigDir(), configFileName),
            new TaskManagementXMLStreamHandler(), taskManagement.getLeastAvailableVersion());
      }
      catch (IOException e) {
         throw new IllegalStateException("could not save taskmanagement config file, probably lost tasks!", e);
      }
   }

   /**
    * @param updatedTaskManagement the updated tree
    */
   private void pruneChangedResults(final TaskManagement updatedTaskManagement) {
      final Map<UUID, AbstractDOMNode> oldJobId2node =
         TaskManagementUtil.mapNodesByUuid(lastExecutionResults.keySet(), updatedTaskManagement
                                                                                  .getExecutionGroupRootElement()
                                                                                  .getTreeIterator());
      //remove all last results for jobs which no longer exist
      lastExecutionResults.keySet().retainAll(oldJobId2node.keySet());
      final Map<UUID, AbstractDOMNode> nodeMapping =
         TaskManagementUtil.mapNodesByUuid(lastExecutionResults.keySet(), taskManagement
                                                                                  .getExecutionGroupRootElement()
                                                                                  .getTreeIterator());
      for (AbstractDOMNode oldNode : nodeMapping.values()) {
         final AbstractDOMNode newNode = oldJobId2node.get(oldNode.getElementID());
         if (!isTimeConfigUnchanged(oldNode, newNode)) {
            lastExecutionResults.remove(oldNode.getElementID());
         }
      }
   }

   /**
    * Returns false whenever either node is not a JobMapElement, including a null new node, so a
    * change of structure always counts as changed.
    */
   private boolean isTimeConfigUnchanged(final AbstractDOMNode oldDomNode, final AbstractDOMNode newDomNode) {
      if (oldDomNode instanceof JobMapElement && newDomNode instanceof JobMapElement) {
         JobMapElement oldJobMapElement = (JobMapElement)oldDomNode;
         JobMapElement newJobMapElement = (JobMapElement)newDomNode;
         return oldJobMapElement.getConfig().timeConfigurationEquals(newJobMapElement.getConfig());
      }
      return false; //tree change
   }

   /**
    * A missing file yields a new tree with the default daily task, plus its directories, saved
    * right away. An existing file is parsed without license checking. A read failure is logged as
    * fatal and then aborts startup; the cause appears only in the log.
    */
   private void loadOrCreateConfigFile() {
      File taskConfigFile = new File(Application.getApplicationPaths().getConfigDir(), configFileName);
      if (!taskConfigFile.exists()) {
         // the config file does not exist yet, create a new default one
         this.taskManagement = new TaskManagement();
         // A new tree must contain exactly one exclusive execution group, or
         // ensureDailyTaskElement throws.
         ensureDailyTaskElement();
         try {
            FileSupport.createDirectoryWithParentStructure(taskConfigFile.getParentFile());
            DOMImportExportHandler.createHandlerForDOMExecution().save(
               taskManagement,
               taskConfigFile,
               new TaskManagementXMLStreamHandler(),
               taskManagement.getLeastAvailableVersion());
         }
         catch (IOException e) {
            throw new IllegalStateException("could not create taskmanagement config file", e);
         }
      }
      else {
         // the config file exists, load it
         DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
         try {
            taskManagement =
               (TaskManagement)handler.loadWithoutLicenseChecking(taskConfigFile, new TaskManagementXMLStreamHandler());
         }
         catch (IOException e) {
            Logger.fatal((Data)Text.valueOf(
               "corrupt taskmanagement config file, probably lost tasks, please delete file manually to allow startup!"),
               e);
            throw new IllegalStateException(
               "corrupt taskmanagement config file, probably lost tasks, please delete file manually to allow startup!");
         }
      }
   }

   /**
    * Builds the daily job map element from the legacy elements and adds it to the single exclusive
    * group; zero groups or more than one both throw. The legacy references are cleared afterwards
    * so they are not used again.
    */
   private void ensureDailyTaskElement() {
      JobMapElement dailyTaskElement = TaskManagementUtil.createDailyJobMapElement(
         dailyTaskLegacyElement,
         backupLegacyElement,
         taskManagement,
         dailyTaskId);
      //add the daily task element to the 1st exclusive task group
      List<JobExecutionGroupElement> exclusiveExecutionGroups = IteratorUtil.buildList(
         new IteratorUtil.TypeFilterIterator<JobExecutionGroupElement, AbstractDOMNode>(taskManagement
                                                                                             .getTreeIterator()) {
            @Override
            public JobExecutionGroupElement filter(final AbstractDOMNode node) {
               return node instanceof JobExecutionGroupElement &&
                      ((JobExecutionGroupElement)node).getType() == JobExecutionGroupType.EXCLUSIVE ?
                      (JobExecutionGroupElement)node : null;
            }
         }
      );
      if (exclusiveExecutionGroups.size() == 0) {
         throw new IllegalStateException("snh: no exclusive execution group found");
      }
      if (exclusiveExecutionGroups.size() > 1) {
         throw new IllegalStateException("snh: more than one exclusive execution group found");
      }
      exclusiveExecutionGroups.get(0).addChild(null, dailyTaskElement);
      setDailyTaskLegacyElement(null);
      setBackupLegacyElement(null);
   }

   private void rebuildJobDefinitions() {
      // Clears and refills the map. If a definition ID shows up twice, the later entry wins.
      jobDefinitions.clear();
      for (Map.Entry<JobExecutionGroupElement, List<JobMapElement>> entry : getExecutionGroupJobMapMapping()
         .entrySet()) {
         // One execution group object is created per group and shared by all of that group's job
         // definitions.
         final JobExecutionGroup jobExecutionGroup = TaskManagementUtil.createExecutionGroup(entry.getKey());
         for (JobMapElement jobMapElement : entry.getValue()) {
            final ExecutableJobDefinition<JobExecutionState> executionDefinition =
               TaskManagementJobDefinitionFactory.createExecutableJobDefinition(jobMapElement, jobExecutionGroup);
            jobDefinitions.put(executionDefinition.getJobDefinitionId(), executionDefinition);
         }
      }
   }

   private void rebuildJobDefinitionsAndNotify() {
      rebuildJobDefinitions();
      // Fires only after the rebuild, so observers read the new definitions.
      JobSystemControl.getInstance().getJobObserverSupport().fireJobDefinitionChanged();
   }

   private void addPendingRdbmsExports() {
      // Replays the queued exports in the order they were requested.
      for (final RDBMSExportJobElement.RDBMSExportConfigContainer pendingRdbmsExport : pendingRdbmsExports) {
         addRdbmsExportElement(pendingRdbmsExport);
      }
   }

   /**
    * Inserts the export as the first child (index 0) of the daily task element, labeled in the
    * tree's selected language, then saves, rebuilds and notifies. If no daily task element exists,
    * the config is dropped without any error.
    */
   private void addRdbmsExportElement(final RDBMSExportJobElement.RDBMSExportConfigContainer config) {
      final Iterator<JobMapElement> dailyTask = new IteratorUtil.TypeFilterIterator<JobMapElement, AbstractDOMNode>(
         taskManagement.getTreeIterator()) {
         @Override
         public JobMapElement filter(final AbstractDOMNode node) {
            return node instanceof JobMapElement && node.getElementID().equals(dailyTaskId) ? (JobMapElement)node :
                   null;
         }
      };
      if (dailyTask.hasNext()) {
         RDBMSExportJobElement rdbmsExport = new RDBMSExportJobElement();
         rdbmsExport
            .addAttributeMapValue(null, "label", taskManagement.getSelectedLanguage()
                                                               .getID(),
               DisplayDataFormatContextManager.toDisplayString(RDBMSExportJobElement.ELEMENT_NAME));
         rdbmsExport.addRDBMSExportConfigContainer(config);
         dailyTask.next().addChild(null, rdbmsExport, 0);
         saveConfigFile();
         rebuildJobDefinitionsAndNotify();
      }
   }
}
