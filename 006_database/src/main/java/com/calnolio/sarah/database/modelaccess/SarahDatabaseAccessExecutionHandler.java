/*
 * Hooks a listener into the database access executor of every IMDB module and uses it to log each
 * access's execution states, report request status to client sessions, record user changes and run
 * checks after commits. Model events of base modules are routed to notification handlers, which
 * are kept in a map keyed by model key. On start the component registers every existing IMDB and
 * then subscribes to module add, delete and rename events so the map stays in step. In production
 * mode it also schedules automatic database loading, either once the application is running or
 * once the license becomes activated. Stopping happens in two steps: the module listener is
 * removed first, and then the handlers are cleared and the logger is destroyed.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.ModuleListener;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.ApplicationState;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.WriteAccess;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.WriteTransaction;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as an application component and looked up through instance(), so the static nested
 * listener can reach the shared logger and handlers without holding a reference to this object.
 */
public final class SarahDatabaseAccessExecutionHandler extends AbstractApplicationComponent implements ModuleListener {

    /**
     * One identifier serves both the builders, to register the component, and instance(), to find
     * it again.
     */
    private static final ApplicationComponentID componentId =
            ApplicationComponentID.createWithApplicationComponentClass(SarahDatabaseAccessExecutionHandler.class);

    /**
     * Holds entries only for base modules. It is written by module events and read from access
     * listener callbacks, so a concurrent map is used.
     */
    private final Map<ModelKey, NotificationHandler> notificationHandlers = new ConcurrentHashMap<>();
    /**
     * True only when built by createApplicationComponentBuilder. It decides whether executeStart
     * schedules automatic database loading.
     */
    private final boolean productionMode;
    private final SarahDatabaseAccessLogger logger;
    private final TriggerChecks triggerChecks;

    /**
     * Retrieves the existing database access execution handler in the application.
     *
     * @return handler
     */
    public static SarahDatabaseAccessExecutionHandler instance() {
        // The cast matches the component that both builders register under componentId.
        return (SarahDatabaseAccessExecutionHandler) Application.getApplicationComponent(componentId);
    }


    private SarahDatabaseAccessExecutionHandler(boolean productionMode,
                                                @NotNull SarahDatabaseAccessLogger logger,
                                                @NotNull TriggerChecks triggerChecks) {
        this.productionMode = productionMode;
        this.logger = logger;
        // The watcher starts as soon as the component is built. It is stopped through
        // logger.destroy() in executeStop.
        this.logger.startWatcher();
        this.triggerChecks = triggerChecks;
    }

    /**
     * Creates the Sarah database access execution handler component that
     * attaches its listeners to the IMDB components of any added module.
     *
     * Production version uses active trigger checks.
     *
     * @return corresponding component
     */
    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        // The supplier creates the handler only when the application builds the component, pairing
        // a new logger with DatabaseLimitChecker.
        return new DefaultApplicationComponentBuilder(
                componentId,
                true,
                () -> new SarahDatabaseAccessExecutionHandler(true, new SarahDatabaseAccessLogger(), new DatabaseLimitChecker()));
    }

    /**
     * Creates the Sarah database access execution handler component that
     * attaches its listeners to the IMDB components of any added module.
     *
     * Test version uses the given logger and a no-op for trigger checks.
     *
     * @return corresponding component
     */
    public static ApplicationComponentBuilder createTestApplicationComponentBuilder(SarahDatabaseAccessLogger logger) {
        // Unlike production, productionMode is false here, so executeStart skips automatic
        // loading, and commits trigger nothing.
        return new DefaultApplicationComponentBuilder(
                componentId,
                true,
                () -> new SarahDatabaseAccessExecutionHandler(false, logger, new NoOpTriggerChecks()));
    }

    /**
     * Returns the notification handler that dispatches model events for a specific module.
     *
     * @param key model key of the module in question
     * @return notification handler or null if not found
     */
    public NotificationHandler getNotificationHandler(ModelKey key) {
        // Returns null for a non-base module, or after its module has been deleted.
        return notificationHandlers.get(key);
    }

    /**
     * Describes the state of all notification handlers.
     *
     * @return status, not null
     */
    @Override
    public String getStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("[SarahDatabaseAccessExecutionHandler]\n");
        sb.append("=====================================\n\n");
        // Handlers are appended in the map's iteration order, which is not fixed.
        for (NotificationHandler value : notificationHandlers.values()) {
            sb.append(value.describe());
        }
        return sb.toString();
    }

    @Override
    public void imdbManagerChanged(Event event) {
        // Only the three handled event types change the handler map; any other type is ignored
        // without error.
        switch (event.getType()) {
            case MODULE_ADDED:
                addModule(event.getModuleKey());
                break;

            case MODULE_DELETED:
                removeModule(event.getModuleKey());
                break;

            case MODULE_RENAMED:
                renameModule(event.getOldModuleKey(), event.getModuleKey());
                break;
        }
    }

    @Override
    protected void executeStart() {
        // The call is made only for its side effect of loading the configuration before any module
        // is registered.
        ServerConfig.getInstance();    // Make sure the server configuration is loaded.

        // Modules that already exist are registered here; modules added later arrive through the
        // listener registered on the next line.
        for (ModuleIMDB imdb : IMDBManager.instance().getAllIMDBs(true)) {
            addModule(imdb.getModuleKey());
        }
        IMDBManager.instance().addModuleListener(this);

        if (!productionMode) {
            return;
        }
        // When licensing is not temporarily blocked, loading is scheduled immediately if the
        // application is already past STARTING; otherwise it waits for the switch to RUNNING.
        if (!LicenseController.getInstance().getLicensingState().isTemporaryBlocked()) {
            ApplicationState appState = Application.getApplicationState();
            if (appState == ApplicationState.STARTING) {
                Application.addApplicationStateListener(state -> {
                    if (state == ApplicationState.RUNNING) {
                        DatabaseUtils.scheduleAutomaticLoadingOfDatabases();
                    }
                });
            } else {
                DatabaseUtils.scheduleAutomaticLoadingOfDatabases();
            }
        } else {
            // An anonymous class is used instead of a lambda so that the listener can deregister
            // itself through this after the first activation.
            LicenseController.LicenseListener licenseListener = new LicenseController.LicenseListener() {
                @Override
                public void licensingChanged(final LicensingState state, final License license) {
                    if (state == LicensingState.ACTIVATED) {
                        assert Application.getApplicationState() == ApplicationState.RUNNING;
                        DatabaseUtils.scheduleAutomaticLoadingOfDatabases();
                        LicenseController.getInstance().removeLicenseChangeListener(this);
                    }
                }
            };
            LicenseController.getInstance().addLicenseChangeListener(licenseListener);
        }
    }

    @Override
    protected void executePrepareStop() {
        // Detaching here stops module events from arriving before executeStop clears the handler
        // map.
        IMDBManager.instance().removeModuleListener(this);
    }

    @Override
    protected void executeStop() {
        notificationHandlers.clear();
        logger.destroy();
    }


    /**
     * Every module, base or not, gets its own listener sharing this component's TriggerChecks. A
     * DatabaseException from lookup or registration is rethrown unchecked, which aborts the module
     * event or the start.
     */
    private void addModule(ModuleKey key) {
        AccessExecutionListener listener = new AccessExecutionListener(triggerChecks);
        ModuleIMDB moduleIMDB;
        try {
            moduleIMDB = IMDBManager.instance().getIMDB(key);
            moduleIMDB.getDatabaseAccessExecutor().addListener(listener);
        } catch (DatabaseException ex) {
            throw new IllegalStateException(ex);
        }

        // Only base modules get a notification handler, so the listener only calls
        // getNotificationHandler for base modules.
        if (isBaseModule(key)) {
            notificationHandlers.put(key.getModelKey(), new NotificationHandler(key.getModelKey()));
        }
    }

    private void removeModule(ModuleKey key) {
        if (isBaseModule(key)) {
            notificationHandlers.remove(key.getModelKey());
        }

    }

    /**
     * A key counts as base when its module ID equals BASE_MODULE_ID. Keys of different models can
     * therefore all be base modules, each with its own map entry.
     */
    private static boolean isBaseModule(ModuleKey key) {
        return key.getModuleID().equals(ModuleIMDB.BASE_MODULE_ID);
    }

    /**
     * Renaming keeps the same handler instance and its state, moving it to the new model key and
     * updating the key the handler itself holds. Renames of non-base modules are ignored.
     */
    private void renameModule(ModuleKey oldKey, ModuleKey newKey) {
        if (isBaseModule(oldKey)) {
            assert isBaseModule(newKey);
            NotificationHandler handler = notificationHandlers.remove(oldKey.getModelKey());
            handler.setModelKey(newKey.getModelKey());
            notificationHandlers.put(newKey.getModelKey(), handler);
        }
    }

    /**
     * Helper listener class that triggers database checks and writes logging entries based on
     * the execution state of any database access.
     */
    private static final class AccessExecutionListener implements DatabaseAccessExecutor.Listener {

        /**
         * The same instance is shared by the listeners of all modules.
         */
        private final TriggerChecks checks;

        AccessExecutionListener(@NotNull TriggerChecks triggerChecks) {
            this.checks = triggerChecks;
        }

        /**
         * Logging, request status, notification dispatch and checks run only for base modules. The
         * IdentifiableDependencyManager init at START and destroy at FINISHED run for every
         * module.
         */
        @Override
        public void executionStateChanged(final DatabaseAccess access, final DatabaseAccessExecutor.ExecutionState state, final ModuleKey moduleKey) {
            switch (state) {
                case TIMEOUTED:
                    if (isBaseModule(moduleKey)) {
                        // A timeout is only logged; unlike ABORTED, it does not notify the
                        // handler.
                        instance().logger.onTimeout(access);
                    }
                    break;

                case ABORTED:
                    if (isBaseModule(moduleKey)) {
                        instance().logger.onExecutionFailed(access);
                        // The handler is assumed to exist because addModule creates one for every
                        // base module key.
                        instance().getNotificationHandler(moduleKey.getModelKey()).onAccessAborted(access);
                    }
                    break;

                case START:
                    if (isBaseModule(moduleKey)) {
                        instance().logger.onExecutionStarted(access);
                        // Clients are told the request is running only when the current request
                        // can be aborted; SCHEDULE and SUCCEEDED use the same condition.
                        if (SessionManager.instance().isRequestAbortable()) {
                            sendRequestStatus(RequestStatus.Status.RUNNING, access);
                        }
                    }

                    // Runs for all modules, so it pairs with the destroy call in FINISHED.
                    IdentifiableDependencyManager.init(access);
                    break;

                case SCHEDULE:
                    if (!isBaseModule(moduleKey)) {
                        break;
                    }
                    instance().logger.onTransactionStarted(access, moduleKey);
                    if (SessionManager.instance().isRequestAbortable()) {
                        sendRequestStatus(RequestStatus.Status.WAITING, access);
                    }
                    break;

                case SUCCEEDED:
                    if (!isBaseModule(moduleKey)) {
                        break;
                    }
                    instance().logger.onExecutionFinished(access);
                    if (SessionManager.instance().isRequestAbortable()) {
                        sendRequestStatus(RequestStatus.Status.SUCCEEDED, access);
                    }
                    // Model events are dispatched, and changes recorded, only once the model root
                    // reports itself initialized.
                    if (((AbstractModelRoot) access.getRoot()).isInitialized()) {
                        instance().getNotificationHandler(moduleKey.getModelKey()).dispatchModelEvents(access);

                        // Record the change for the acting user if the write access changed objects
                        if (access instanceof WriteAccess && !WriteTransaction.current().getChangedObjects().isEmpty()) {
                            // The change is attributed to a user only when the current write
                            // transaction has changed at least one object.
                            recordChange(moduleKey);
                        }
                    }
                    // Processing is logged even when the root was not initialized and no events
                    // were dispatched.
                    instance().logger.onModelEventsProcessed(access);
                    break;

                case FINISHED:
                    if (isBaseModule(moduleKey)) {
                        instance().logger.onTransactionFinished(access);
                    }
                    // Releases the state set up in START, whatever the module.
                    IdentifiableDependencyManager.destroy();
                    if (isBaseModule(moduleKey)) {
                        // Removes the event callback registered for this access once the
                        // transaction has finished.
                        instance().getNotificationHandler(moduleKey.getModelKey()).removeEventCallback(access);
                    }
                    break;

                case COMMITTED:
                    if (isBaseModule(moduleKey)) {
                        instance().logger.onCommitFinished(access);
                        instance().getNotificationHandler(moduleKey.getModelKey()).onAccessCommitted(access);
                        // Checks run only after a base module commit. With the test builder this
                        // does nothing.
                        checks.triggerChecks(access, moduleKey);
                    }
                    break;
                default:
                    // Any execution state not listed above is rejected rather than ignored.
                    throw new IllegalArgumentException("Unknown execution state: " + state);
            }
        }

        private void sendRequestStatus(RequestStatus.Status status, DatabaseAccess access) {
            // Nothing is sent unless three things hold: the thread belongs to a session, that
            // session is a CalnoLioClientSession, and the servlet manager knows a UUID for this
            // thread's transaction. The status also records whether the access was a write.
            if (SessionManager.isThreadRegistered()) {
                Optional.of(SessionManager.currentSession())
                        .filter(session -> session instanceof CalnoLioClientSession)
                        .ifPresent(session -> ((CalnoLioClientSession) session).getSessionHandler()
                                .getServletManager().getUuidForTransaction(Thread.currentThread())
                                .ifPresent(uuid -> ((CalnoLioClientSession) session).requestStatusChanged(new RequestStatus(uuid, status, access instanceof WriteAccess))));
            }
        }

        /**
         * A thread with a session uses the session user: non-user sessions are skipped, a server
         * administrator produces a SystemChangeEvent with fixed values, and any other user is
         * loaded by object ID and passed to changePerformed. A thread without a session falls back
         * to UserModel.currentUser() and records nothing if that is null.
         */
        private void recordChange(ModuleKey module) {
            if (SessionManager.isThreadRegistered()) {
                SessionUser user = SessionManager.currentSession().getSessionUser();
                if (!user.isUser()) {
                    return;
                }
                if (user.getUserType() == UserType.SERVER_ADMINISTRATOR) {
                    SystemChangeEvent.create(new SystemChangeEventInfo(
                            SessionManager.currentSession().getSessionUser().getObjectID(),
                            module.getModelKey(),
                            (short) 23,
                            100L,
                            1007,
                            Collections.emptyList())
                    );
                } else {
                    long userId = user.getObjectID();
                    // The user is fetched through the IdentifiableManager of the current context,
                    // so changePerformed receives the model's User object rather than the
                    // session's SessionUser.
                    User changedUser = (User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(userId);
                    ModelRoot.current().changePerformed(changedUser);
                }
            } else {
                User currentUser = UserModel.currentUser();
                if (currentUser != null) {
                    ModelRoot.current().changePerformed(currentUser);
                }
            }
        }
    }

    /**
     * Interface for a trigger function that is called when a database access is executed.
     */
    interface TriggerChecks {
        /**
         * Trigger function that is called when a database access of the base module has been committed.
         *
         * @param access database access execution that might need database checks
         * @param module module key of that database access
         */
        void triggerChecks(@NotNull DatabaseAccess access, @NotNull ModuleKey module);
    }

    /**
     * No-Op implementation of a trigger function.
     */
    private static final class NoOpTriggerChecks implements TriggerChecks {
        /**
         * Accepts both arguments and does nothing, so tests can commit without triggering database
         * checks.
         */
        @Override
        public void triggerChecks(@NotNull DatabaseAccess access, @NotNull ModuleKey module) {}
    }
}
