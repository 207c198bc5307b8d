package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Main class for job system.
 */
public final class JobSystemControl extends AbstractApplicationComponent {
  /**
   * Fixed job definition ID for the exclusive-thread job that schedules the shutdown jobs when the
   * application reaches PREPARE_STOP.
   */
  public static final UUID SHUTDOWN_ID = UUID.fromString("dadc77e4-b325-4903-a191-578e3dc301ac");
  public static final UUID SYSTEM_EXIT_ID = UUID.fromString("2a4f77b7-caa3-4817-b196-94ff369dd5f6");

  /**
   * Each thread sees only the jobs it runs itself. The list starts empty the first time a thread
   * reads it.
   */
  private static final ThreadLocal<List<ExecutableJob>> currentlyExecutingJobs = ThreadLocal.withInitial(ArrayList::new);
  static final int MAX_VALUE = Integer.MAX_VALUE;
  private static final ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(JobSystemControl.class);

  /** Pool of job execution groups */
  private final JobExecutionGroupPool executionGroupPool;

  private final JobScheduler scheduler;

  private final JobDispatcher dispatcher;

  /** {@link JobSystemObserver} to be notified about status changes in the system */
  private final JobObserverSupport observerSupport = new JobObserverSupport();

  private final JobThreadFactory threadFactory = new JobThreadFactory();
  private final JobPersistence persistence;

  /** Threads created by {@link #threadFactory} for job execution */
  private final Queue<Thread> threads = new ConcurrentLinkedQueue<>();

  /**
   * Numeric job IDs for every scheduling path. Restored jobs use incrementAndGet and the others
   * use getAndIncrement, but all draw from this one counter, so values never repeat within an
   * instance.
   */
  private final AtomicLong nextJobId = new AtomicLong();

  /**
   * This fair lock is shared with the group pool, scheduler and dispatcher, so they all serialise
   * on it. Fairness hands it to waiting threads in arrival order.
   */
  private final Lock lock = new ReentrantLock(true);

  private JobSystemControl(JobPersistenceConfiguration persistenceConfiguration) {
    persistence = new JobPersistence(persistenceConfiguration);

    // observerSupport is set by its field initializer, so it already exists when the pool receives
    // it here.
    executionGroupPool = new JobExecutionGroupPool(lock, getJobObserverSupport());

    scheduler = new JobScheduler(lock, DateTime::now);
    dispatcher = new JobDispatcher(lock);
  }

  /**
   * Creates an {@link ApplicationComponentBuilder} that creates an instance of {@link JobSystemControl}.
   *
   * @return an {@link ApplicationComponentBuilder}
   */
  public static ApplicationComponentBuilder createApplicationComponentBuilder(JobPersistenceConfiguration persistenceConfiguration) {
    // Each build runs the lambda, which creates a new component bound to the captured
    // configuration.
    return new DefaultApplicationComponentBuilder(componentId, true, () -> new JobSystemControl(persistenceConfiguration));
  }

  /**
   * Creates an {@link ApplicationStateListener} that schedules the startup jobs when the application is
   * {@link ApplicationState#RUNNING} and the shutdown jobs on {@link ApplicationState#PREPARE_STOP}.
   *
   * @return an {@link ApplicationStateListener}
   */
  @SuppressWarnings("FeatureEnvy")
  public static ApplicationStateListener createApplicationStateListener() {
    // The instance is looked up on every state change, so the listener always acts on the
    // component registered at that moment.
    return state -> {
      switch (state) {
        case RUNNING:
          JobSystemControl.getInstance().onApplicationRunning();
          break;
        case PREPARE_STOP:
          // The shutdown jobs are scheduled from the exclusive thread, and the listener blocks
          // until that is done.
          JobSystemControl.getInstance().runInExclusiveThread(UIText.DE("Server wird heruntergefahren"), SHUTDOWN_ID, getInstance()::onShutdown);
          break;
        default:
          break;
      }
    };
  }

  /**
   * Gets the list of jobs currently executing in this thread.
   *
   * @return the list of jobs currently executing in this thread
   */
  public static List<ExecutableJob> getCurrentlyExecutingJobs() {
    // This is the thread's live list, so changes made through it are seen by later calls on the
    // same thread.
    return currentlyExecutingJobs.get();
  }

  /**
   * Returns the current instance of this application component.
   *
   * @return the current instance
   */
  public static JobSystemControl getInstance() {
    return (JobSystemControl) Application.getApplicationComponent(componentId);
  }

  /**
   * Checks if a current instance of the application component is available.
   *
   * @return true if the component is available, false otherwise.
   */
  public static boolean isAvailable() {
    return Application.isComponentAvailable(componentId);
  }

  /**
   * Returns status info.
   *
   * @return status info
   */
  public String getStatus() {
    return "JobSystemControl\n"
        + "====================\n"
        + "thread registered: " + threads.size() + "\n"
        + "last scheduling interval " + DisplayDataFormatContextManager.toDisplayString(scheduler.getLastRunTime()) + "\n";
  }

  /**
   * The dispatcher's first tick runs with zero delay, so group execution is started before it.
   */
  public void startJobDispatching() {
    executionGroupPool.startBackgroundExecution();
    dispatcher.start();
  }

  /**
   * Indicates whether current thread is the single execution thread.
   *
   * @return true if current thread is the single execution thread, false otherwise.
   */
  public boolean isExclusiveThread() {
    return dispatcher.isDispatchThread();
  }

  /**
   * Empties every group, so queued jobs are dropped here, not saved.
   */
  public void stopScheduling() {
    scheduler.shutdown();
    executionGroupPool.clearAll();
  }

  public void startScheduling() {
    // NIL as the last run time, unlike setJobDefinitionProducer, which resumes from the persisted
    // scheduling time.
    scheduler.schedule(DateTime.NIL);
  }

  /**
   * The producer must be set before restoring, because restoreSavedJobs looks up each definition
   * through it.
   */
  public void setJobDefinitionProducer(ExecutableJobDefinitionProducer producer) {
    scheduler.setProducer(producer);

    // Add saved jobs to job queue
    restoreSavedJobs();
    scheduler.schedule(persistence.getLastSchedulingTime());
  }

  public JobObserverSupport getJobObserverSupport() {
    return observerSupport;
  }

  public ExecutableJobDefinitionProducer getJobDefinitionProducer() {
    return scheduler.getProducer();
  }

  public JobExecutionGroupPool getExecutionGroupPool() {
    return executionGroupPool;
  }

  /**
   * Schedules a {@link Callable} to be executed at the earliest possible time in the exclusive thread and waits for it.
   * If we are already in the exclusive thread, the job is executed immediately.
   *
   * @param callable the job to be run
   * @return the resulting state, or null if waiting for the job failed
   */
  public JobExecutionState scheduleImmediatelyAndWaitInExclusiveThread(@NotNull Data description, UUID jobDefinitionId, Callable<JobExecutionState> callable) {
    // When called from the exclusive thread or a job thread, scheduleJob has already run the job,
    // so get() returns at once. Null covers both interruption and job failure.
    ExecutableJob executableJob = new ExecutableJob(description, new CallableWrapperJob(callable), JobExecutionTrigger.MANUALLY, jobDefinitionId, DataUtils.createUUID(), nextJobId.getAndIncrement());
    scheduleJob(executableJob, executionGroupPool.getExclusiveGroup());

    try {
      return executableJob.get();
    } catch (InterruptedException | ExecutionException exception) {
      return null;
    }
  }

  /**
   * Executes a {@link Callable} in the exclusive thread.
   * If we are already in the exclusive thread, the job is executed immediately.
   *
   * @param callable the job to be run
   */
  public ExecutableJob scheduleImmediatelyInExclusiveThread(@NotNull Data description, Callable<JobExecutionState> callable) {
    // Does not wait. From the exclusive thread or a job thread, the job has already run when this
    // returns.
    ExecutableJob executableJob = new ExecutableJob(description, new CallableWrapperJob(callable), JobExecutionTrigger.MANUALLY, DataUtils.createUUID(), nextJobId.getAndIncrement());
    return scheduleJob(executableJob, executionGroupPool.getExclusiveGroup());
  }

  /**
   * Schedules a {@link ExecutableJob} from an {@link ExecutableJobDefinition} to be executed at the earliest possible time and waits for it.
   *
   * @param jobDefinition the job to be run
   * @return the resulting state, or null if waiting for the job failed
   */
  public JobExecutionState scheduleImmediatelyAndWait(ExecutableJobDefinition<JobExecutionState> jobDefinition) {
    ExecutableJob job = scheduleImmediately(jobDefinition);

    try {
      return job.get();
    } catch (InterruptedException | ExecutionException exception) {
      return null;
    }
  }

  /**
   * Schedules a {@link ExecutableJob} from an {@link ExecutableJobDefinition} to be executed at the earliest possible time.
   *
   * @param jobDefinition the job to be run
   * @return the created {@link ExecutableJob}
   */
  public ExecutableJob scheduleImmediately(ExecutableJobDefinition<JobExecutionState> jobDefinition) {
    DateTime now = DateTime.now();

    // A copy is scheduled, so the planned time set next never touches the definition's own
    // callable.
    JobCallable jobCallable = jobDefinition.createCallableCopy();
    jobCallable.setPlannedExecutionTime(now);

    ExecutableJob executableJob = new ExecutableJob(jobDefinition.getDescription(), jobCallable, jobDefinition.getExecutionConfig().getJobExecutionTrigger(), jobDefinition.getJobDefinitionId(), nextJobId.getAndIncrement());
    // Runs in the definition's own group, not the exclusive group.
    return scheduleJob(executableJob, jobDefinition.getExecutionGroup());
  }

  /**
   * Returns the currently scheduled jobs.
   *
   * @return the list of scheduled jobs
   */
  public List<ExecutableJob> getScheduledJobs() {
    List<ExecutableJob> scheduledJobs = new ArrayList<>();
    for (Iterator<JobExecutionGroup> groupIterator = executionGroupPool.groupIterator(); groupIterator.hasNext(); ) {
      JobExecutionGroup group = groupIterator.next();
      scheduledJobs.addAll(group.getQueue().getSortedJobs());

      // Each group's active job is added as well, so running jobs show up alongside queued ones.
      ExecutableJob currentJob = group.getQueue().getActiveJob();
      if (currentJob != null) {
        scheduledJobs.add(currentJob);
      }
    }

    // Active jobs were appended after the queued ones, so this sort, by ExecutableJob's natural
    // order, gives the final order.
    Collections.sort(scheduledJobs);
    return scheduledJobs;
  }

  public DateTime getNextExecutionTimeForDelayedExecutionJob(ModelKey modelKey) {
    List<JobExecutionConfig> jobExecutionConfigs = getInstance().getDelayedExecutionConfigs(modelKey);

    DateTime now = DateTime.now();
    // Search horizon of 8760 hours, which is 365 days.
    DateTime later = (DateTime) now.add(Time.valueOf(8760, 0, 0));

    // Earliest time over all matching configs. Returns NIL when nothing matches or no time falls
    // within the horizon.
    return jobExecutionConfigs.stream()
        .map(config -> config.calculateNextExecutionDateTimes(now, later, DateTime.NIL))
        .flatMap(Collection::stream)
        .min(Comparator.naturalOrder())
        .orElse(DateTime.NIL);
  }

  public List<JobExecutionTrigger> getNonDeterministicTriggersForDelayedExecutionJobs(ModelKey modelKey) {
    return getInstance().getDelayedExecutionConfigs(modelKey).stream()
        .map(JobExecutionConfig::getJobExecutionTrigger)
        .filter(JobExecutionTrigger::isNonDeterministic)
        .collect(Collectors.toList());
  }

  /**
   * Returns an immutable empty list while no producer is set. Otherwise one config per definition
   * that holds an activated delayed-execution element for the key.
   */
  public List<JobExecutionConfig> getDelayedExecutionConfigs(ModelKey modelKey) {
    List<JobExecutionConfig> result = new ArrayList<>();

    ExecutableJobDefinitionProducer jobDefinitionProducer = scheduler.getProducer();
    if (jobDefinitionProducer == null) {
      return List.of();
    }

    for (ExecutableJobDefinition<?> jobDefinition : jobDefinitionProducer.getJobExecutionDefinitions()) {
      Predicate<AbstractDOMNode> findActivatedDelayedExecutionNodeWithModelKey = node -> {
        if (!(node instanceof DelayedExecutionJobElement)) {
          return false;
        }

        DelayedExecutionJobElement element = (DelayedExecutionJobElement) node;
        if (!element.isActivated()) {
          return false;
        }

        return element.containsModelKey(modelKey);
      };

      // Searches a fresh callable copy. A definition is added at most once, however many elements
      // match.
      if (jobDefinition.createCallableCopy().findElementInChildren(findActivatedDelayedExecutionNodeWithModelKey).isPresent()) {
        result.add(jobDefinition.getExecutionConfig());
      }
    }

    return result;
  }

  @Override
  protected void executeStart() {
  }

  @Override
  protected void executePrepareStop() {
    // This work runs in the exclusive thread and is waited for, so it finishes before the
    // dispatcher is stopped below.
    runInExclusiveThread(UIText.DE("Jobsteuerung wird beendet"), DataUtils.createUUID(), () -> {
      scheduler.stop();

      executionGroupPool.setSuspended(false);

      // Save queued jobs when the server is restarting
      saveJobs();
    });
    // false lets a running dispatch tick finish. stop also joins the dispatch thread unless called
    // from it.
    dispatcher.stop(false);
  }

  @Override
  protected void executeStop() {
    observerSupport.stop();
  }

  /**
   * Every execution thread is recorded so that scheduleJob can recognise job threads and run
   * nested jobs inline.
   */
  Thread createExecutionThread(Runnable command) {
    Thread thread = threadFactory.newThread(command);
    if (!threads.offer(thread)) {
      throw new IllegalStateException("could not create JobQueueExecutionThread");
    }

    return thread;
  }

  Lock getLock() {
    return lock;
  }

  private void onApplicationRunning() {
    scheduler.scheduleStartupJobs();
  }

  private void onShutdown() {
    scheduler.scheduleShutdownJobs();
  }

  /**
   * Saved jobs are enqueued directly at their saved next execution time. Jobs whose definition is
   * gone are dropped silently.
   */
  private void restoreSavedJobs() {
    persistence.load();

    List<JobPersistence.SavedJob> savedJobs = new ArrayList<>(persistence.getSavedJobs());
    UITextBlockGlobalBuilder uiTextBlockBuilder = UITextBlockGlobalBuilder.create();
    uiTextBlockBuilder.append(UIText.DE("Gesicherte Jobs laden")).appendLine();
    for (JobPersistence.SavedJob jobSummary : savedJobs) {
      // Do not try to restore job if job definition no longer exists
      ExecutableJobDefinition<JobExecutionState> jobDefinition = scheduler.getProducer().getJobDefinition(jobSummary.getJobId());
      if (jobDefinition != null) {
        JobCallable jobCallable = jobDefinition.createCallableCopy();
        jobCallable.setPlannedExecutionTime(jobSummary.getNextExecutionTime());

        ExecutableJob executableJob = new ExecutableJob(jobDefinition.getDescription(), jobCallable, jobDefinition.getExecutionConfig().getJobExecutionTrigger(), jobSummary.getJobId(), nextJobId.incrementAndGet());
        jobDefinition.getExecutionGroup().getQueue().enqueue(executableJob);

        uiTextBlockBuilder.appendTab().append("- ").append(executableJob.getDisplayText()).appendLine();
      }
    }

    if (savedJobs.size() > 0) {
      Logger.info("Job", uiTextBlockBuilder.toUITextBlock());
    }

    // Deleted even if some jobs were skipped, so the same saved jobs are never restored twice.
    persistence.delete();
  }

  /**
   * Persists only on restart. Only queued jobs are saved, not active ones, and jobs whose summary
   * is null are left out.
   */
  private void saveJobs() {
    if (!Application.hasExtendedState(SarahServerExtendedState.RESTARTING)) {
      return;
    }

    UITextBlockGlobalBuilder uiTextBlockBuilder = UITextBlockGlobalBuilder.create();
    uiTextBlockBuilder.append(UIText.DE("Jobs sichern")).appendLine();

    List<JobPersistence.SavedJob> savedJobs = new ArrayList<>();
    List<JobExecutionGroup> executionGroups = executionGroupPool.getNonEmptyGroups();
    for (JobExecutionGroup jobExecutionGroup : executionGroups) {
      List<ExecutableJob> jobs = jobExecutionGroup.getQueue().getSortedJobs();

      for (ExecutableJob executableJob : jobs) {
        JobPersistence.SavedJob savedJob = executableJob.createSummary();
        if (savedJob != null) {
          savedJobs.add(savedJob);
          uiTextBlockBuilder.appendTab().append("- ").append(executableJob.getDisplayText()).appendTab();
        }
      }
    }

    if (!savedJobs.isEmpty()) {
      Logger.info("Job", uiTextBlockBuilder.toUITextBlock());
    }

    persistence.setSavedJobs(savedJobs);
    // Saved so that setJobDefinitionProducer can resume scheduling from this time on the next
    // start.
    persistence.setLastSchedulingTime(scheduler.getLastRunTime());
    persistence.save();
  }

  /**
   * Starts the dispatcher on first use. From the exclusive thread or a job thread, the job runs
   * synchronously here and its group is ignored. Enqueuing it would make the dispatch thread wait
   * for a job that only it can dispatch.
   */
  private ExecutableJob scheduleJob(ExecutableJob executableJob, JobExecutionGroup executionGroup) {
    if (!dispatcher.isRunning()) {
      dispatcher.start();
    }

    if (isExclusiveThread() || threads.contains(Thread.currentThread())) {
      // Capacity 1 holds exactly this one job for the temporary worker.
      BlockingQueue<ExecutableJob> queue = new LinkedBlockingDeque<>(1);
      queue.add(executableJob);
      JobWorker jobWorker = new JobWorker(queue, observerSupport);
      jobWorker.takeNextJob();
    } else {
      executionGroup.getQueue().enqueue(executableJob);
    }

    return executableJob;
  }

  /**
   * Runs a {@link Runnable} in the exclusive thread.
   * If we are already in the exclusive thread, the job is executed immediately.
   *
   * @param purpose  human-readable description of the action this job performs - will be displayed
   * @param jobId {@link UUID} identifying the action this job performs
   * @param runnable the job to be run
   */
  private void runInExclusiveThread(@NotNull Data purpose, UUID jobId, Runnable runnable) {
    // Runs inline here, because waiting on the exclusive group from the exclusive thread would
    // never return.
    if (isExclusiveThread()) {
      runnable.run();
    } else {
      scheduleImmediatelyAndWaitInExclusiveThread(purpose, jobId, () -> {
        runnable.run();
        return JobExecutionState.FINISHED;
      });
    }
  }

  /**
   * createCopy returns this, so all copies share the wrapped callable. findElementInChildren never
   * matches, so these jobs never appear in getDelayedExecutionConfigs. Planned time is the
   * construction time.
   */
  private static final class CallableWrapperJob extends JobCallable<JobExecutionState> {
    private Callable<JobExecutionState> callable;

    private CallableWrapperJob(Callable<JobExecutionState> callable) {
      super(DateTime.now());
      this.callable = callable;
    }

    @Override
    protected JobCallable<JobExecutionState> createCopy() {
      return this;
    }

    @Override
    protected Optional<AbstractDOMNode> findElementInChildren(Predicate<AbstractDOMNode> predicate) {
      return Optional.empty();
    }

    @Override
    public JobExecutionState call() throws Exception {
      return callable.call();
    }
  }
}
