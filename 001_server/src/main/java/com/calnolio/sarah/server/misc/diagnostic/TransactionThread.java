/*
 * Runs a diagnostic session against one module's in-memory database on a single pooled worker
 * thread, so that every transaction start, commit, abort, statistics query and queued task is
 * carried out on that one thread. Callers on any thread only put a ThreadAction flag into a shared
 * set (and, for work items, a Task into a queue) and notify. The worker wakes, handles the flags
 * in a fixed order in processPendingActions, then sleeps until more arrive. The open transaction
 * lives in currentTransaction and is used by tasks that print objects, find usages or invoke
 * methods and constructors chosen in the UI. Results go back as text into the LNTextArea each
 * request names, while transaction and status changes reach registered TransactionStateListeners.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import ln.base_concurrency.ThreadPool;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_reflection.IMDBAndServletInternalReflectionUtil;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;
import ln.imdb.util.TimeStamp;
import ln.imdb.util.Usages;

import org.jetbrains.annotations.NotNull;

/**
 * an instance of this class manages (read and write) transactions and handles actions from the UI for a certain module.
 */
public class TransactionThread implements DatabaseAction {
    /**
     * UI context in which all error dialogs of this worker are shown.
     */
    private final UIContext context;
    /**
     * Module whose IMDB every lookup, transaction start and statistics query uses; it is read
     * afresh each time, so setModuleKey affects only actions processed afterwards.
     */
    private ModuleKey moduleKey;
    /**
     * The transaction opened by this worker, or null when none is open; set only by the begin,
     * commit and abort paths, and read by tasks, status reports and getTransactionName.
     */
    private Transaction currentTransaction = null;
    /**
     * Last statistics text from DatabaseStatisticAnalyzer, appended to the status report by
     * updateStatus and kept until the next successful count update.
     */
    private String statistics = "";
    /**
     * Requested actions, also used as the monitor the worker waits on. Being a set, a request
     * repeated before the worker picks it up collapses into one: two scheduleCommit calls in a row
     * lead to a single commit.
     */
    private final Set<ThreadAction> pendingActions = new HashSet<>();
    /**
     * FIFO queue of work items, guarded by its own monitor; runTasks holds that monitor while
     * executing, so enqueuing from another thread blocks until the current drain ends.
     */
    private final Queue<Task> tasks = new ArrayDeque<>();
    /**
     * Listeners, called on the worker thread for every state, transaction and status change.
     */
    private List<TransactionStateListener> listeners = new ArrayList<>();
    /**
     * Name of the pool thread running the loop; null until that thread has started.
     */
    private String threadName;

    /**
     * Starts the worker immediately: the loop is handed to the shared ThreadPool and occupies a
     * pool thread until a STOP request or an interruption ends it.
     */
    public TransactionThread(final UIContext context, ModuleKey moduleKey) {
        this.context = context;
        this.moduleKey = moduleKey;
        ThreadPool.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // Recorded from inside the Runnable, since the pool thread is only known once it
                // runs.
                threadName = Thread.currentThread().getName();
                try {
                    // STOP is checked only here, before each pass: if it is pending together with
                    // other requests, those others are not processed and the open transaction is
                    // aborted below.
                    while (!removePendingAction(ThreadAction.STOP)) {
                        processPendingActions();
                        // Sleeps until addPendingAction notifies; the inner loop re-checks
                        // emptiness, which guards against spurious wakeups and skips waiting when
                        // requests arrived during the last pass.
                        synchronized (pendingActions) {
                            while (pendingActions.isEmpty()) {
                                pendingActions.wait();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // thread will do abort and shut down.
                }
                // Reached on STOP or interruption; an open transaction is only aborted here, never
                // committed, and listeners then see the final state.
                if (currentTransaction != null) {
                    currentTransaction.abort();
                }
                notifyStateChanged();
            }
        });
    }

    /**
     * Takes effect asynchronously: requests handled in a pass already under way still finish
     * first.
     */
    public void stop() {
        addPendingAction(ThreadAction.STOP);
    }

    public void scheduleNewReadTransaction() {
        addPendingAction(ThreadAction.NEW_READ_TXN);
    }

    /**
     * Maps the priority onto three separate flags so requests of different priorities don't
     * collapse into one; NORMAL and any other value take the default branch.
     */
    public void scheduleNewWriteTransaction(WriteTransaction.ExecutionPriority priority) {
        switch (priority) {
        case HIGH:
            addPendingAction(ThreadAction.NEW_WRITE_TXN_HIGH_PRIORITY);
            break;
        case LOW:
            addPendingAction(ThreadAction.NEW_WRITE_TXN_LOW_PRIORITY);
            break;
        default:
            addPendingAction(ThreadAction.NEW_WRITE_TXN_NORMAL_PRIORITY);
            break;
        }
    }

    /**
     * Abort and commit act on whatever transaction the worker holds when the request is processed,
     * not when it is scheduled.
     */
    public void scheduleAbort() {
        addPendingAction(ThreadAction.ABORT_CURRENT_TXN);
    }

    public void scheduleCommit() {
        addPendingAction(ThreadAction.COMMIT_CURRENT_TXN);
    }

    /**
     * Also called by the worker itself right after a transaction starts, so the new transaction's
     * statistics follow in the same pass.
     */
    public void scheduleUpdateObjectCount() {
        addPendingAction(ThreadAction.UPDATE_OBJECT_COUNT);
    }

    @Override
    public void scheduleRunMethod(Object object, Method method, Object[] params, LNTextArea dataField) {
        // Task and flag are added under the tasks lock, so when the worker has consumed the flag
        // and then locks the queue, the task belonging to it is already there.
        synchronized (tasks) {
            tasks.add(new MethodTask(object, method, params, dataField));
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }
    }

    @Override
    public void scheduleRunMethod(int id, Method method, Object[] params, LNTextArea dataField) {
        synchronized (tasks) {
            tasks.add(new MethodTask(id, method, params, dataField));
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }
    }

    @Override
    public void scheduleRunConstructor(Constructor constructor, Object[] params, LNTextArea dataField) {
        synchronized (tasks) {
            tasks.add(new ConstructorTask(constructor, params, dataField));
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }
    }

    /**
     * Like the other work items, this runs later on the worker thread, where the open transaction
     * is available; the text lands in dataField when the task executes.
     */
    @Override
    public void printObject(final PersistentObject object, final LNTextArea dataField) {
        synchronized (tasks) {
            tasks.add(new Task() {
                @Override
                public void execute() {
                    printObjectMembers(object, dataField);
                }
            });
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }

    }

    /**
     * The id is resolved only when the task runs, so the lookup uses the module key current at
     * that moment.
     */
    @Override
    public void printObject(final int id, final LNTextArea dataField) {
        synchronized (tasks) {
            tasks.add(new Task() {
                @Override
                public void execute() {
                    printObjectById(id, dataField);
                }
            });
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }
    }

    @Override
    public void findUsages(final PersistentObject object, final LNTextArea dataField) {
        synchronized (tasks) {
            tasks.add(new Task() {
                @Override
                public void execute() {
                    findUsagesOf(object, dataField);
                }
            });
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }
    }

    @Override
    public void findUsages(final int objectId, final LNTextArea dataField) {
        synchronized (tasks) {
            tasks.add(new Task() {
                @Override
                public void execute() {
                    findUsagesById(objectId, dataField);
                }
            });
            addPendingAction(ThreadAction.NEW_RUNNABLE);
        }
    }

    public String getThreadName() {
        return threadName;
    }

    @NotNull
    public UIText getTransactionName() {
        if (currentTransaction != null) {
            return UIText.textDE("%1 mit ID %2 läuft")
                    .param("%1", Text.safeValueOf(currentTransaction.getClass().getSimpleName()))
                    .param("%2", currentTransaction.getId())
                    .build();
        } else {
            return UIText.DE("Keine Transaktion laufend");
        }
    }

    /**
     * registers the given listener to this thread.
     *
     * @param listener
     *         listener
     */
    public void addListener(TransactionStateListener listener) {
        // Listeners are kept in a plain list: adding the same listener twice makes it receive each
        // notification twice.
        listeners.add(listener);
    }

    /**
     * unregisters the given listener from this thread.
     *
     * @param listener
     *         listener
     */
    public void removeListener(TransactionStateListener listener) {
        // Removes only the first occurrence of a listener that was added more than once.
        listeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void setModuleKey(ModuleKey moduleKey) {
        // An already open transaction is left as it is; only later lookups, transaction starts and
        // statistics use the new key.
        this.moduleKey = moduleKey;
    }

    /**
     * Looks the object up by id in the current module and writes the usage report, a not-found
     * message or the database or timeout error text into dataField instead of letting those
     * failures propagate.
     */
    private void findUsagesById(int objectId, LNTextArea dataField) {
        try {
            ModuleIMDB db = IMDBManager.instance().getIMDB(moduleKey);
            PersistentObject po = DiagnosticHelper.findPersistentObject(objectId, moduleKey);
            if (po != null) {
                Usages usages = Usages.calculate(db, po);
                String msg = usages.toString();
                dataField.setText(msg);
            } else {
                dataField.setText("Objekt mit ln_id " + objectId + " nicht gefunden!");
            }
        } catch (DatabaseException | TimeoutException e) {
            dataField.setText(e.getLocalizedMessage());
        }
    }

    /**
     * Same report as findUsagesById for an object already at hand; only DatabaseException is
     * turned into text here.
     */
    private void findUsagesOf(PersistentObject po, LNTextArea dataField) {
        try {
            ModuleIMDB db = IMDBManager.instance().getIMDB(moduleKey);
            Usages usages = Usages.calculate(db, po);
            String msg = usages.toString();
            dataField.setText(msg);
        } catch (DatabaseException e) {
            dataField.setText(e.getLocalizedMessage());
        }
    }

    private void printObjectById(int objectId, LNTextArea dataField) {
        try {
            PersistentObject object = DiagnosticHelper.findPersistentObject(objectId, moduleKey);
            if (object != null) {
                // Calls the public printObject overload, which enqueues a new task rather than
                // printing directly. Because this runs inside runTasks on the same thread, the
                // reentrant tasks lock lets the enqueue proceed and the drain loop executes the
                // new task before finishing; the extra NEW_RUNNABLE flag only causes an empty
                // drain on the next pass.
                printObject(object, dataField);
            } else {
                dataField.setText("Objekt mit lnid " + objectId + " nicht gefunden");
            }
        } catch (DatabaseException | TimeoutException e) {
            dataField.setText(e.getLocalizedMessage());
        }
    }

    /**
     * Builds one entry per member value in iterator order, reading the members through the current
     * transaction.
     */
    private void printObjectMembers(PersistentObject object, LNTextArea dataField) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        Iterator iterator = object._ln_getMemberIterator(currentTransaction, true);
        while (iterator.hasNext()) {
            Object member = iterator.next();
            // Field names are added only for DefaultPersistentObject, looked up by the running
            // position count. Example: members 5 and null of such an object with fields a and b
            // give "a: 5", newline, "b: null".
            if (object instanceof DefaultPersistentObject) {
                DefaultPersistentObject dpo = (DefaultPersistentObject) object;
                sb.append(dpo._ln_getFieldName(count));
                sb.append(": ");
            }
            sb.append(member != null ? member.toString() : "null");
            // The separator goes only between entries, so there is no trailing newline and an
            // object without members yields an empty string.
            if (iterator.hasNext()) {
                sb.append("\n");
            }
            count++;
        }
        dataField.setText(sb.toString());
    }

    /**
     * With no transaction both flags are false, since instanceof on null yields false.
     */
    private void notifyStateChanged() {
        for (TransactionStateListener listener : listeners) {
            listener.stateChanged(currentTransaction != null, currentTransaction instanceof WriteTransaction);
        }
    }

    private void notifyTransactionChanged(String msg) {
        for (TransactionStateListener listener : listeners) {
            listener.transactionChanged(msg);
        }
    }

    private void notifyDatabaseStatus(String msg) {
        for (TransactionStateListener listener : listeners) {
            listener.databaseStatusChanged(msg);
        }
    }

    /**
     * Any thread may call this; notify wakes the single worker waiting on this monitor.
     */
    private void addPendingAction(ThreadAction action) {
        synchronized (pendingActions) {
            pendingActions.add(action);
            pendingActions.notify();
        }
    }

    /**
     * Returns whether the action was pending and consumes it in the same locked step, so each
     * request is handled at most once.
     */
    private boolean removePendingAction(ThreadAction action) {
        synchronized (pendingActions) {
            return pendingActions.remove(action);
        }
    }

    /**
     * Handles each kind of request at most once per pass, in this fixed order whatever the order
     * of scheduling: read start, write starts (normal, high, low), abort, commit, statistics, then
     * queued tasks. So a commit and a new read requested together run as read start followed by a
     * commit of that read transaction. Each step catches its own failure and shows a dialog, so
     * later steps still run.
     */
    private void processPendingActions() {
        if (removePendingAction(ThreadAction.NEW_READ_TXN)) {
            try {
                beginReadTransaction();
            } catch (DatabaseException e) {
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
            }
        }
        // If more than one start was requested in the same pass, each one runs and
        // currentTransaction ends up holding the one started last.
        if (removePendingAction(ThreadAction.NEW_WRITE_TXN_NORMAL_PRIORITY)) {
            try {
                beginWriteTransaction(WriteTransaction.ExecutionPriority.NORMAL);
            } catch (Exception e) {
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
            }
        }
        if (removePendingAction(ThreadAction.NEW_WRITE_TXN_HIGH_PRIORITY)) {
            try {
                beginWriteTransaction(WriteTransaction.ExecutionPriority.HIGH);
            } catch (Exception e) {
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
            }
        }
        if (removePendingAction(ThreadAction.NEW_WRITE_TXN_LOW_PRIORITY)) {
            try {
                beginWriteTransaction(WriteTransaction.ExecutionPriority.LOW);
            } catch (Exception e) {
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
            }
        }
        if (removePendingAction(ThreadAction.ABORT_CURRENT_TXN)) {
            abortTransaction();
        }
        // Failures that escape commitTransaction are logged, shown and followed by an abort.
        if (removePendingAction(ThreadAction.COMMIT_CURRENT_TXN)) {
            try {
                commitTransaction();
            } catch (Exception e) {
                Logger.fatal(Text.valueOf("Error while committing transaction!"), e);
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
                abortTransaction();
            }
        }
        if (removePendingAction(ThreadAction.UPDATE_OBJECT_COUNT)) {
            try {
                TimeStamp start = new TimeStamp();
                // Statistics are gathered outside a write transaction, including when none is
                // open; in that case updateStatus reports the no-transaction message instead of
                // the figures.
                if (!(currentTransaction instanceof WriteTransaction)) {
                    statistics = DatabaseStatisticAnalyzer.getStatistic(moduleKey);
                    notifyTransactionChanged("updating status " + start.toString());
                    updateStatus();
                } else {
                    notifyDatabaseStatus("Cannot query database statistics in write transaction");
                }
            } catch (Exception e) {
                Logger.fatal(Text.valueOf("Error while updating object count!"), e);
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(Text.valueOf("Error while updating object count!"))
                        .withThrowable(e)
                        .show();
                // A failure while counting aborts the open transaction as well.
                abortTransaction();
            }
        }
        // A task that fails in a write transaction is rethrown by ReflectiveTask and lands here,
        // which aborts that transaction; tasks queued behind it stay in the queue until a later
        // NEW_RUNNABLE request drains them.
        if (removePendingAction(ThreadAction.NEW_RUNNABLE)) {
            try {
                runTasks();
            } catch (Exception e) {
                Logger.fatal(Text.valueOf("Error while running accessible!"), e);
                LNExceptionDialogCreator.newDialog(context)
                        .withTitle(Text.NIL)
                        .withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e)
                        .show();
                abortTransaction();
            }
        }
    }

    private void beginReadTransaction() throws DatabaseException {
        IMDBManager.instance().getIMDB(moduleKey).startReadTransaction(Name.valueOf("read"));
        // The new transaction is read back through Transaction.current() right after the start
        // call, on this same worker thread.
        currentTransaction = Transaction.current();
        notifyStateChanged();
        notifyTransactionChanged("updating state ...");
        // Adds UPDATE_OBJECT_COUNT while the worker is mid-pass; since that flag is checked later
        // in processPendingActions, the new transaction's statistics are fetched in the same pass
        // without another wait.
        scheduleUpdateObjectCount();
    }

    private void beginWriteTransaction(WriteTransaction.ExecutionPriority priority) throws DatabaseException, TimeoutException {
        IMDBManager.instance().getIMDB(moduleKey).startWriteTransaction("write", priority);
        currentTransaction = Transaction.current();
        notifyStateChanged();
        notifyTransactionChanged("updating state ...");
        scheduleUpdateObjectCount();
    }

    /**
     * The field is cleared and listeners are told only after abort succeeds; if abort throws,
     * currentTransaction keeps its value and an error dialog is shown.
     */
    private void abortTransaction() {
        try {
            currentTransaction.abort();
            currentTransaction = null;
            notifyDatabaseStatus(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Keine laufende Transaktion => Kein Status")));
            notifyStateChanged();
        } catch (Exception e) {
            Logger.fatal(Text.valueOf("Error while aborting transaction!"), e);
            LNExceptionDialogCreator.newDialog(context)
                    .withTitle(UIText.DE("Fehler beim Abbrechen"))
                    .withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e)
                    .show();
        }
    }

    /**
     * A failed commit falls back to aborting; either way the field is cleared afterwards and
     * listeners learn that no transaction is open.
     */
    private void commitTransaction() {
        try {
            currentTransaction.commit();
        } catch (Exception e) {
            Logger.fatal(Text.valueOf("Error while committing transaction!"), e);
            LNExceptionDialogCreator.newDialog(context)
                    .withTitle(UIText.DE("Fehler beim Committen"))
                    .withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e)
                    .show();
            currentTransaction.abort();
        }
        currentTransaction = null;
        notifyDatabaseStatus(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Keine laufende Transaktion => Kein Status")));
        notifyStateChanged();
    }

    private void runTasks() {
        // Drains the whole queue while holding its lock, so tasks run one after another in arrival
        // order; a runtime exception from a task stops the drain and propagates to
        // processPendingActions.
        synchronized (tasks) {
            while (!tasks.isEmpty()) {
                Task task = tasks.remove();
                task.execute();
            }
        }
    }

    /**
     * Sends listeners a report of time, module key, root, revision and the cached statistics text;
     * if no IMDBManager instance is present, they receive an empty string.
     */
    private void updateStatus() {
        StringBuilder builder = new StringBuilder();
        if (currentTransaction != null) {
            IMDBManager.instanceAsOptional().ifPresent(instance -> {
                // Called inside a lambda, so only unchecked exceptions can come out of it; any
                // that do reach the statistics step's catch, which aborts the transaction.
                ModuleIMDB module = instance.getIMDBThrowRuntimeException(moduleKey);
                builder.append("Status from ").append(new Date((System.currentTimeMillis())))
                        .append("\n\nModule: '").append(moduleKey)
                        .append("'\nRoot: ").append(module.getRoot() != null ? module.getRoot() : "null")
                        .append("'\nRevision: ").append(currentTransaction.getRevision())
                        .append("\n\n")
                        .append(statistics);
            });
        } else {
            builder.append(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Keine laufende Transaktion => Kein Status")));
        }

        notifyDatabaseStatus(builder.toString());
    }

    /**
     * <p>The actual actions this TransactionThread can perform.</p>
     */
    private enum ThreadAction {
        /**
         * Each constant is a separate flag in pendingActions; the declaration order does not set
         * the handling order, processPendingActions does.
         */
        NEW_READ_TXN,
        NEW_WRITE_TXN_LOW_PRIORITY,
        NEW_WRITE_TXN_NORMAL_PRIORITY,
        NEW_WRITE_TXN_HIGH_PRIORITY,
        COMMIT_CURRENT_TXN,
        ABORT_CURRENT_TXN,
        UPDATE_OBJECT_COUNT,
        NEW_RUNNABLE,
        STOP
    }

    /**
     * A simple interface defining the methods for TransactionThread listeners.
     */
    public interface TransactionStateListener {
        /**
         * is called by the TransactionThread when its database state changes.
         *
         * @param hasActiveTransaction
         *         true, if the thread has a transaction
         * @param isWriteTransaction
         *         true, if the thread has a write transaction (only relevant, if hasActiveTransaction is true)
         */
        void stateChanged(boolean hasActiveTransaction, boolean isWriteTransaction);

        /**
         * is called by the TransactionThread when its transaction changes.
         *
         * @param msg
         *         description of transaction change
         */
        void transactionChanged(String msg);

        /**
         * is called by the TransactionThread when its database status changes.
         *
         * @param msg
         *         description of database status
         */
        void databaseStatusChanged(String msg);
    }

    /**
     * A simple interface representing tasks to be run by the TransactionThread.
     */
    private interface Task {
        /**
         * this method does whatever the task is meant to do.
         */
        void execute();
    }

    /**
     * a task invoking a specific method on a specific object. The implementation differs depending on whether the object is given directly or via an id.
     */
    private class MethodTask extends ReflectiveTask {
        private final Method method;
        private Object target;
        /**
         * Set to -1 when the target object is passed directly, and then not consulted.
         */
        private final int objectId;

        public MethodTask(Object target, Method method, Object[] params, LNTextArea answerArea) {
            super(params, method.getReturnType(), answerArea);
            this.target = target;
            this.objectId = -1;
            this.method = method;
        }

        public MethodTask(int objectId, Method method, Object[] params, LNTextArea answerArea) {
            super(params, method.getReturnType(), answerArea);
            this.target = null;
            this.objectId = objectId;
            this.method = method;
        }

        @Override
        protected void invoke(Object[] params)
                throws InvocationTargetException, IllegalAccessException, DatabaseException, TimeoutException {
            // For the id form the object is looked up on first execution, with the module key
            // current then, and kept in target for later runs.
            if (target == null) {
                target = DiagnosticHelper.findPersistentObject(objectId, moduleKey);
            }
            Object result = method.invoke(target, params);
            // returnClass is the method's declared return type, so a void method gets a fixed
            // success message instead of the null that invoke returns for it.
            if (returnClass.equals(void.class)) {
                answerArea.setText("successfully invoked void method");
            } else {
                answerArea.setText(result == null ? "null" : result.toString());
            }
        }
    }

    /**
     * a task creating a new instance of a given class using a specific constructor with the given parameter list.
     */
    private class ConstructorTask extends ReflectiveTask {
        private Constructor constructor;

        public ConstructorTask(Constructor constructor, Object[] params, LNTextArea answerArea) {
            super(params, void.class, answerArea);
            this.constructor = constructor;
        }

        @Override
        protected void invoke(Object[] params)
                throws InvocationTargetException, IllegalAccessException, InstantiationException {
            // Creates the instance through IMDBAndServletInternalReflectionUtil and reports it by
            // its toString.
            Object object = IMDBAndServletInternalReflectionUtil.newInstanceForConstructor(constructor, params);
            answerArea.setText("created: " + object.toString());
        }
    }

    /**
     * abstraction layer for tasks based on specific constructors and methods.
     */
    private abstract class ReflectiveTask implements Task {
        protected final Object[] parameters;
        protected final Class returnClass;
        protected final LNTextArea answerArea;

        public ReflectiveTask(Object[] params, Class returnClass, LNTextArea answerArea) {
            // Shallow copy: later changes to the caller's array don't reach the task, but the
            // argument objects are shared. A null params array throws here, so no-argument calls
            // need an empty array.
            this.parameters = Arrays.copyOf(params, params.length);
            this.returnClass = returnClass;
            this.answerArea = answerArea;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void execute() {
            try {
                invoke(parameters);
            } catch (Exception ex) {
                // In a write transaction the failure is rethrown so processPendingActions aborts
                // the transaction; in a read transaction or with none open, only the exception
                // description is shown and the transaction stays as it is.
                if (currentTransaction instanceof WriteTransaction) {
                    // invocation in write transaction results in abort.
                    // Otherwise nothing happens - neither commit nor abort.
                    // This is the users decision!
                    throw new RuntimeException(ex);
                }
                answerArea.setText(DiagnosticHelper.describeException(ex));
            }
        }

        /**
         * is to due the actual task execution.
         *
         * @param params
         *         invocation parameters
         *
         * @throws InvocationTargetException
         *         if the underlying invoked constructor or method throws an exception.
         * @throws IllegalAccessException
         *         if this Constructor/Method object is enforcing Java language access control, and the underlying constructor/method is inaccessible.
         * @throws InstantiationException
         *         if the class that declares the underlying constructor represents an abstract class.
         * @throws DatabaseException
         *         if there is a database failure
         * @throws TimeoutException
         *         if the transaction timed out
         */
        abstract protected void invoke(Object[] params)
                throws InvocationTargetException, IllegalAccessException, InstantiationException, DatabaseException,
                        TimeoutException;
    }
}
