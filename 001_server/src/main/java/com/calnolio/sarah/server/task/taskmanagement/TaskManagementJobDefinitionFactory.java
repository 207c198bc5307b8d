/*
 * Builds ExecutableJobDefinition objects for task-management jobs. It can build one for a whole
 * job map on its configured trigger, or for a manual run of a single job map or job found by
 * element ID. Scheduled definitions wrap the job map in a JobMapExecutionCallable without a
 * session. Manual ones search TaskManagementConfig's group-to-job-map mapping, derive the
 * execution group from the owning group element, and use a ManualExecutionConfig that yields no
 * execution times. executeJobForTrigger is the shared run step: it checks that trigger and exit
 * state fit, blocks the server around restart or shutdown jobs, and then requests the restart or
 * exit.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.ExecutableJobDefinition;
import com.calnolio.sarah.server.jobsystem.JobCallable;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.jobsystem.JobExecutionGroup;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.RestartTask;
import com.calnolio.sarah.server.task.taskmanagement.jobs.AbstractExecutableJob;
import com.calnolio.sarah.server.task.taskmanagement.jobs.TaskManagementExecutableJobFactory;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

public final class TaskManagementJobDefinitionFactory {

    /**
     * Only static members are used, so no instance is created.
     */
    private TaskManagementJobDefinitionFactory() {
    }

    /**
     * The anonymous creator builds a new JobProgressLogger each time it is asked and a mail
     * handler for the job map. The callable gets a null session, and activation and trigger come
     * straight from the element. Shutdown behaviour is fixed to NONE here, unlike the manual path,
     * which derives it from the jobs.
     */
    public static ExecutableJobDefinition<JobExecutionState> createExecutableJobDefinition(final JobMapElement jobMapElement, JobExecutionGroup executionGroup) {
        JobProgressLoggerMailHandlerCreator creator = new JobProgressLoggerMailHandlerCreator() {
            @Override
            protected JobProgressLogger doCreateJobProgressLogger() {
                return JobProgressLogger.createLogger();
            }

            @Override
            protected JobMailHandler createJobMailHandler(final @NotNull UIText subject) {
                // The mail handler is tied to the job map's recipients, UUID and display string
                // and writes through the creator's logger.
                return new JobMailHandler(getLogger(), jobMapElement.getRecipients(), jobMapElement.getUUID(), jobMapElement.toString(), subject);
            }

        };

        TextBlock desc = TextBlock.safeValueOf(jobMapElement.toString());
        JobExecutionConfig config = jobMapElement.getConfig();
        JobExecutionTrigger trigger = jobMapElement.getTrigger();
        JobExecutionGroup execGroup = executionGroup;
        JobMapExecutionCallable callable =
                new JobMapExecutionCallable(trigger, jobMapElement, creator, null);
        boolean activated = jobMapElement.isActivated();
        return new ExecutableJobDefinition<>(desc, jobMapElement.getElementID(), config, execGroup,
                callable, activated, JobShutdownBehaviour.NONE);
    }

    /**
     * Groups and their job maps are visited in the mapping's iteration order, and the first match
     * wins. A job map whose own ID equals uuid gives a whole-map definition. Otherwise that map's
     * tree is searched for a job element with the ID, which gives a single-job definition. Both
     * forms are activated and carry the current session. If nothing matches in any group, an
     * IllegalStateException is thrown.
     */
    public static ExecutableJobDefinition<JobExecutionState> createExecutableJobDefinitionForManualExecution(
            UUID uuid, JobProgressLoggerMailHandlerCreator creator) {
        for (final Map.Entry<JobExecutionGroupElement, List<JobMapElement>> entry : TaskManagementConfig
                .getInstance().getExecutionGroupJobMapMapping().entrySet()) {
            for (JobMapElement elem : entry.getValue()) {
                if (elem.getElementID().equals(uuid)) {
                    JobExecutionGroup executionGroup = TaskManagementUtil.createExecutionGroup(entry.getKey());
                    TextBlock desc = TextBlock.safeValueOf(elem.toString());
                    JobExecutionConfig config = new ManualExecutionConfig();
                    JobExecutionTrigger trigger = JobExecutionTrigger.MANUALLY;
                    JobMapExecutionCallable callable =
                            new JobMapExecutionCallable(trigger, elem, creator, SessionManager.currentSession());
                    boolean activated = true;
                    // For a whole map, the exit state is that of the first activated job in it
                    // with a non-NONE exit state, else NONE.
                    JobShutdownBehaviour shutdownBehaviour = findShutdownBehaviour(elem);
                    return new ExecutableJobDefinition<>(desc, elem.getElementID(), config,
                            executionGroup, callable, activated, shutdownBehaviour);
                }
                // This tree search runs only after the map's own ID did not match, and it keeps
                // only job elements with the wanted ID.
                IteratorUtil.FilterIterator<AbstractDOMNode> iter = new IteratorUtil.FilterIterator<AbstractDOMNode>(elem.getTreeIterator()) {
                    @Override
                    public boolean accept(AbstractDOMNode child) {
                        return child instanceof AbstractJobElement && child.getElementID().equals(uuid);
                    }
                };
                if (iter.hasNext()) {
                    AbstractJobElement job = (AbstractJobElement) iter.next();

                    // The job is instantiated now with executedManually=true as its only
                    // parameter, so the same instance is later run by the callable.
                    Map<String, Object> jobParameter = Collections.singletonMap("executedManually", (Object) true);
                    AbstractExecutableJob foundJob = TaskManagementExecutableJobFactory.createJobFromClassName(job, null, jobParameter);

                    JobExecutionGroup executionGroup = TaskManagementUtil.createExecutionGroup(entry.getKey());

                    TextBlock desc = TextBlock.safeValueOf(job.toString());
                    JobExecutionConfig config = new ManualExecutionConfig();
                    SingleJobExecutionCallable callable = new SingleJobExecutionCallable(job, elem, foundJob,
                            executionGroup, SessionManager.currentSession(), creator);
                    boolean activated = true;
                    // A single job uses its own exit state directly rather than scanning the map
                    // with findShutdownBehaviour.
                    JobShutdownBehaviour shutdownBehaviour = foundJob.getExitState();

                    return new ExecutableJobDefinition<>(desc, job.getElementID(), config, executionGroup,
                            callable, activated, shutdownBehaviour);
                }
            }
        }

        throw new IllegalStateException("uuid not found: " + uuid);
    }

    /**
     * Runs one already instantiated job of a job map. The job instance, group, session and creator
     * are set once, and copies share them.
     */
    private static class SingleJobExecutionCallable extends JobCallable<JobExecutionState> {
        private final AbstractJobElement element;
        private final JobMapElement jobMapElement;
        private final JobExecutionGroup group;
        private final AbstractExecutableJob job;
        private final JobProgressLoggerMailHandlerCreator creator;
        private final Session session;

        private SingleJobExecutionCallable(@NotNull final DateTime plannedTime, final AbstractJobElement element,
                                           final JobMapElement jobMapElement, AbstractExecutableJob job, final JobExecutionGroup group,
                                           final JobProgressLoggerMailHandlerCreator creator, final Session session) {
            super(plannedTime);
            this.element = element;
            this.jobMapElement = jobMapElement;
            this.group = group;
            this.creator = creator;
            this.session = session;
            this.job = job;
        }

        private SingleJobExecutionCallable(final AbstractJobElement element,
                                           final JobMapElement jobMapElement, AbstractExecutableJob job, final JobExecutionGroup group,
                                           final Session session, final JobProgressLoggerMailHandlerCreator creator) {
            // Manual runs have no planned time, so DateTime.NIL is used.
            this(DateTime.NIL, element, jobMapElement, job, group, creator, session);
        }

        @Override
        protected JobCallable<JobExecutionState> createCopy() {
            // The copy keeps the planned time and the same references, including the same job
            // object.
            return new SingleJobExecutionCallable(getPlannedExecutionTime(), element, jobMapElement, job, group, creator,
                    session);
        }

        @Override
        protected Optional<AbstractDOMNode> findElementInChildren(Predicate<AbstractDOMNode> predicate) {
            // Searches only two levels below the job map. A child without children is tested
            // itself, otherwise only its children are tested and the child is skipped. Example:
            // map → group G with jobs A and B → the predicate sees A and B but not G.
            return jobMapElement.getChildren().stream().flatMap(child -> {
                List<AbstractDOMNode> grandchildren = child.getChildren();
                if (grandchildren.isEmpty()) {
                    return Stream.of(child);
                } else {
                    return grandchildren.stream();
                }
            }).filter(predicate).findFirst();
        }

        @Override
        public JobExecutionState call() throws Exception {

            // Each call gets its own progress logger and a mail handler with a NIL subject.
            JobProgressLogger processLogger = creator.createJobProgressLogger();
            JobMailHandler mailHandler = creator.createJobMailHandler(UIText.NIL);

            ProcessLogger logger = processLogger.logProcess(UITextBlock
                    .textDE("Job '%1' ausführen").param("%1", TextBlock.safeValueOf(element.toString())).build());
            // Debug details are copied to the process logger only when the element has some.
            if (!element.getDebugDetails().isNIL()) {
                logger.setDebugDetails(element.getDebugDetails());
            }

            // Logger and mail handler must be set on the job before executeJobForTrigger invokes
            // job.call().
            job.setLogger(logger);
            job.setMailHandler(mailHandler);

            // An exception from the run is logged to the progress logger and not rethrown. So
            // mailHandler.finished() still runs and FINISHED is returned either way.
            try {
                executeJobForTrigger(JobExecutionTrigger.MANUALLY, job, session, logger, mailHandler,
                        jobMapElement.toString());
            } catch (Exception e) {
                processLogger.logError(e,
                        UITextBlock.textDE("Bei der Ausführung sind Fehler aufgetreten: %1").param("%1", LNException.getMessageDataFrom(e)).build());
            }

            mailHandler.finished();
            return JobExecutionState.FINISHED;
        }
    }

    /**
     * Skips the run in three cases: a RESTART job on SERVER_SHUTDOWN, or a SHUTDOWN or RESTART job
     * on SERVER_STARTUP. A skipped run logs a warning and a fatal message and returns null. Any
     * other trigger and exit-state pair runs the job and returns its result.
     */
    static Object executeJobForTrigger(JobExecutionTrigger trigger,
                                        AbstractExecutableJob job,
                                        Session session,
                                        ProcessLogger logger,
                                        JobMailHandler mailHandler,
                                        String jobMapName) throws Exception {
        // SERVER_SHUTDOWN und SERVER_STARTUP Jobs nur ausführen, wenn diese so konfiguriert sind
        if ((trigger != JobExecutionTrigger.SERVER_SHUTDOWN || job.getExitState() != JobShutdownBehaviour.RESTART)
                && (trigger != JobExecutionTrigger.SERVER_STARTUP || (job.getExitState() != JobShutdownBehaviour.SHUTDOWN
                && job.getExitState() != JobShutdownBehaviour.RESTART))) {
            // The block reason is non-NIL only for RESTART and SHUTDOWN jobs. The server stays
            // blocked for the job's whole run, and the finally below lifts the block even if the
            // job throws.
            Data serverBlockReason = shutdownBlockMessage(job.getExitState());

            if (!serverBlockReason.isNIL()) {
                IMDBManager.instance().blockServer(serverBlockReason);
            }
            try {
                Object res = job.call();

                // The result is cast and unboxed, so a RESTART job is expected to return a
                // non-null Boolean. Only true triggers the restart request with the caller's
                // session. A request that does not come back FINISHED becomes a
                // JobExecutionException.
                if (job.getExitState() == JobShutdownBehaviour.RESTART && (Boolean) res) {
                    logger.logInfo(UIText.DE("Serverneustart wird angefordert."));
                    // The mail handler is prepared before the restart request is made.
                    mailHandler.prepareForRestart();
                    JobExecutionState restartRequestResult = RestartTask.restartServer(session);
                    if (restartRequestResult != JobExecutionState.FINISHED) {
                        throw new JobExecutionException(UIText.DE("Serverneustart fehlgeschlagen!"));
                    }
                }

                if (job.getExitState() == JobShutdownBehaviour.SHUTDOWN) {
                    logger.logInfo(UIText.DE("Herunterfahren des Servers wird angefordert."));
                    // Mail is finished before the exit call, and the exception after it is reached
                    // only if systemExitOK returns.
                    mailHandler.finished();
                    Application.systemExitOK();
                    throw new JobExecutionException(UIText.DE("Herunterfahren des Servers fehlgeschlagen!"));
                }

                return res;
            } finally {
                if (!serverBlockReason.isNIL()) {
                    IMDBManager.instance().resetBlockState();
                }
            }
        } else {
            // Configuration rejected by the check above; the warning goes to the job log and the
            // fatal message names job and job map.
            logger.logWarning(UIText.DE("Fehlerhafte Konfiguration: Der Job wurde nicht ausgeführt."));
            Logger.fatal(
                    UITextBlock.textDE("Fehlerhafte Konfiguration: Der Job '%1' der Job-Mappe '%2' wurde nicht ausgeführt.")
                            .param("%1", job.getJobName()).param("%2", Text.safeValueOf(jobMapName)).build());

            return null;
        }
    }

    /**
     * Walks elem's tree and instantiates each activated job element to read its exit state,
     * ignoring inactive ones. Returning null drops a node from the iteration. The first job whose
     * exit state is not NONE decides, and if none is found the result is NONE.
     */
    private static JobShutdownBehaviour findShutdownBehaviour(AbstractDOMNode elem) {
        IteratorUtil.TypeFilterIterator<AbstractExecutableJob, AbstractDOMNode> iter = new IteratorUtil.TypeFilterIterator<AbstractExecutableJob, AbstractDOMNode>(elem.getTreeIterator()) {

            @Override
            public AbstractExecutableJob filter(AbstractDOMNode input) {
                if (input instanceof AbstractJobElement && ((AbstractJobElement) input).isActivated()) {
                    AbstractExecutableJob found = TaskManagementExecutableJobFactory.createJobFromClassName((AbstractJobElement) input, null, null);
                    if (found.getExitState() != JobShutdownBehaviour.NONE) return found;
                }
                return null;
            }
        };
        if (iter.hasNext()) {
            return iter.next().getExitState();
        } else {
            return JobShutdownBehaviour.NONE;
        }
    }

    /**
     * Config for manual runs: it yields no execution times, allows every day and reports the
     * MANUALLY trigger.
     */
    private static class ManualExecutionConfig implements JobExecutionConfig {
        @Override
        public @NotNull List<DateTime> calculateNextExecutionDateTimes(DateTime now, DateTime lastExecution,
                                                                       DateTime fromTime) {
            return Collections.emptyList();
        }

        @Override
        public boolean isExecutionAllowedForDay(Date day) {
            return true;
        }

        @Override
        public JobExecutionTrigger getJobExecutionTrigger() {
            return JobExecutionTrigger.MANUALLY;
        }
    }

    @NotNull
    private static Data shutdownBlockMessage(final JobShutdownBehaviour exitState) {
        final Data serverBlockReason;
        if (exitState == JobShutdownBehaviour.RESTART) {
            serverBlockReason = UIText.DE("Der Server ist gesperrt, da zurzeit ein Neustart durchgeführt wird.");
        } else if (exitState == JobShutdownBehaviour.SHUTDOWN) {
            serverBlockReason = UIText.DE("Der Server ist gesperrt, da er zurzeit heruntergefahren wird.");
        } else {
            // nichts zu tun
            serverBlockReason = UIText.NIL;
        }
        return serverBlockReason;
    }
}
