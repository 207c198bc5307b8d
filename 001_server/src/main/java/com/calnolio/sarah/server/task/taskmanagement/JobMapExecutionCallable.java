/*
 * Builds a fresh progress logger and mail handler from the creator for each call, walks the job
 * map's DOM tree in iterator order, turns each activated job element into an executable job
 * through the job factory, and hands it to the job definition factory to run under the stored
 * trigger and session. A shared result list carries each job's output forward to the jobs created
 * after it. Copies made for later runs keep the planned execution time and share the trigger, map
 * element, creator and session.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.sarah.server.jobsystem.JobCallable;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.task.taskmanagement.jobs.AbstractExecutableJob;
import com.calnolio.sarah.server.task.taskmanagement.jobs.TaskManagementExecutableJobFactory;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the activated jobs of a job map one after the other, each with the results of the jobs
 * before it. A failing job is logged and ends the run; a run whose log reached a warning or an
 * error finishes with it. The log is mailed at the end.
 */
class JobMapExecutionCallable extends JobCallable<JobExecutionState> {

    private final JobExecutionTrigger trigger;
    private final JobMapElement jobMapElement;
    private final JobProgressLoggerMailHandlerCreator creator;
    /**
     * May be null; it is handed unchanged to every job execution of the run.
     */
    @Nullable
    private final Session session;

    JobMapExecutionCallable(@NotNull JobExecutionTrigger trigger, @NotNull JobMapElement jobMapElement,
                            @NotNull JobProgressLoggerMailHandlerCreator creator, @Nullable Session session) {
        // A callable made from outside starts with DateTime.NIL as its planned time; only copies
        // carry a real one.
        this(DateTime.NIL, trigger, jobMapElement, creator, session);
    }

    private JobMapExecutionCallable(@NotNull DateTime plannedTime, @NotNull JobExecutionTrigger trigger, @NotNull JobMapElement jobMapElement,
                                    @NotNull JobProgressLoggerMailHandlerCreator creator, @Nullable Session session) {
        super(plannedTime);
        this.trigger = trigger;
        this.jobMapElement = jobMapElement;
        this.creator = creator;
        this.session = session;
    }

    @Override
    protected JobCallable<JobExecutionState> createCopy() {
        // The copy reuses the same references, so it runs the same map under the same trigger,
        // only with its own logger and mail handler once called.
        return new JobMapExecutionCallable(getPlannedExecutionTime(), trigger, jobMapElement, creator, session);
    }

    @Override
    protected Optional<AbstractDOMNode> findElementInChildren(Predicate<AbstractDOMNode> predicate) {
        Iterator<AbstractDOMNode> nodes = jobMapElement.getTreeIterator();
        while (nodes.hasNext()) {
            AbstractDOMNode node = nodes.next();
            // The tree iterator also yields the map element itself, which is skipped so only its
            // descendants can match; the first match in iteration order wins.
            if (node != jobMapElement && predicate.test(node)) {
                return Optional.of(node);
            }
        }
        return Optional.empty();
    }

    @Override
    public JobExecutionState call() throws Exception {
        JobProgressLogger processLogger = creator.createJobProgressLogger();
        JobMailHandler mailHandler = creator.createJobMailHandler(UIText.textDE("Job-Map '%1'")
                .param("%1", TextBlock.safeValueOf(jobMapElement.toString())).build());
        // Grows in job order and is handed to the factory as each job is built, so the third job
        // is created with the results of the first two.
        List<JobResult> results = new ArrayList<>();
        try {
            Iterator<AbstractDOMNode> nodes = jobMapElement.getTreeIterator();
            while (nodes.hasNext()) {
                AbstractDOMNode node = nodes.next();
                // Plain structure nodes and deactivated jobs are skipped and leave no entry in the
                // results.
                if (!(node instanceof AbstractJobElement) || !((AbstractJobElement) node).isActivated()) {
                    continue;
                }
                AbstractJobElement element = (AbstractJobElement) node;
                // This call sits outside the inner try, so a failure here leaves call() with the
                // exception instead of an error state; the finally block still mails the log.
                AbstractExecutableJob job = TaskManagementExecutableJobFactory.createJobFromClassName(element, results, null);
                ProcessLogger logger = processLogger.logProcess(UITextBlock
                        .textDE("Job '%1' ausführen").param("%1", TextBlock.safeValueOf(element.toString())).build());
                job.setLogger(logger);
                job.setMailHandler(mailHandler);
                try {
                    Object result = TaskManagementJobDefinitionFactory.executeJobForTrigger(trigger, job, session, logger, mailHandler,
                            jobMapElement.toString());
                    results.add(JobResult.create(job, result));
                } catch (Exception e) {
                    processLogger.logError(e, UITextBlock.textDE("Bei der Ausführung sind Fehler aufgetreten: %1")
                            .param("%1", LNException.getMessageDataFrom(e)).build());
                    // Later jobs do not run; the return still passes through the finally block, so
                    // the log with the error is mailed.
                    return JobExecutionState.FINISHED_WITH_ERROR;
                }
            }
            // Read once after all jobs ran: ERROR gives FINISHED_WITH_ERROR, WARNING gives
            // FINISHED_WITH_WARNING, any other level gives FINISHED.
            ProcessLoggerErrorLevel errorLevel = processLogger.getProcessLogElement().getErrorLevel();
            if (errorLevel == ProcessLoggerErrorLevel.ERROR) {
                return JobExecutionState.FINISHED_WITH_ERROR;
            }
            return errorLevel == ProcessLoggerErrorLevel.WARNING ? JobExecutionState.FINISHED_WITH_WARNING : JobExecutionState.FINISHED;
        } finally {
            // Runs on every way out of call(), and the handler sends at most once per run.
            mailHandler.finished();
        }
    }
}
