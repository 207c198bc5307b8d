/*
 * Runs registered daily task listeners at midnight and after base module databases change their
 * load state. executeStart registers the listeners, schedules the midnight run, and attaches this
 * component as load state listener to every current base IMDB and, through a module listener, to
 * base IMDBs added later. executePrepareStop clears the listeners and shuts the scheduler down.
 * Load state callbacks are handed to the thread pool, so the filtering and the listener calls run
 * off the notifying thread.
 */
package com.calnolio.sarah.database.task;

import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.ModuleListener;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.ApplicationState;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseStateManager;
import ln.imdb.DatabaseStates;
import ln.imdb.LoadStateListener;
import ln.imdb.ModuleIMDB;

/**
 * Application component that runs the registered DailyTaskListeners once a day at midnight and on
 * load state changes of BaseIMDBs.
 */
public class DailyInternalTask extends AbstractApplicationComponent implements LoadStateListener {

    private static final ApplicationComponentID componentID = ApplicationComponentID
            .createWithApplicationComponentClass(DailyInternalTask.class);

    /**
     * Scheduler that triggers runMidnightTasks every day in the system default time zone.
     */
    private final DailyScheduler scheduler = new DailyScheduler(1, ZoneId.systemDefault());
    /**
     * Filled in executeStart and cleared in executePrepareStop; both the midnight run and the load
     * state path iterate this set.
     */
    private final Set<DailyTaskListener> listeners = new HashSet<>();
    private final LocalTime midnight = LocalTime.MIDNIGHT;

    public static ApplicationComponentBuilder createApplicationComponentBuilder()
    {
        // Builds the component under componentID, with the private constructor as factory.
        return new DefaultApplicationComponentBuilder( componentID, true,
                DailyInternalTask::new);
    }

    private DailyInternalTask()
    {
    }

    @Override
    public void loadStateChanged(ModuleIMDB sender, DatabaseStates.DatabaseLoadState oldState,
            DatabaseStates.DatabaseLoadState newState)
    {
        // The checks run inside the submitted task, so the state manager and application state are
        // read when the task executes, not when the event arrived.
        ThreadPool.getInstance().submit( () -> {
            final DatabaseStateManager stateManager = sender.getStateManager();
            final boolean justLoaded = oldState == DatabaseStates.DatabaseLoadState.LOADED;
            final boolean loaded = newState == DatabaseStates.DatabaseLoadState.LOADED;

            final ApplicationState applicationState = Application.getApplicationState();
            // LoadStateListener gives the current state first, so oldState holds the new state here.
            // Listeners run only when the database enters the LOADED state, not while it is being
            // created or saved, and only while the application is running or preparing to stop.
            if( justLoaded && !loaded
                    && !stateManager.isCreating()
                    && !stateManager.isSaving()
                    && (applicationState == ApplicationState.RUNNING ||
                    applicationState == ApplicationState.PREPARE_STOP))
            {
                runBaseIMDBLoadedTasks( sender);
            }
        });
    }

    @Override
    protected void executeStart() {
        // UserActivationMailer is the only listener added here.
        listeners.add( new UserActivationMailer());

        scheduler.scheduleDaily( midnight, this::runMidnightTasks);

        // Base IMDBs that exist at start get this component as listener directly; later ones are
        // handled by the module listener below.
        IMDBManager.instance().getAllBaseIMDBs().
                forEach( baseIMDB -> baseIMDB.addLoadStateListener( this));

        IMDBManager.instance().addModuleListener( event -> {
            ModuleListener.Event.Type type = event.getType();
            // Only events for the base module are handled; other module IDs are ignored.
            if( event.getModuleKey().getModuleID() == ModuleIMDB.BASE_MODULE_ID)
            {
                try
                {
                    ModuleIMDB baseIMDB = IMDBManager.instance().
                            getBaseIMDB ( event.getModuleKey().getModelKey());
                    if( type == ModuleListener.Event.Type.MODULE_ADDED)
                    {
                        baseIMDB.addLoadStateListener( this);
                    }
                    if( type == ModuleListener.Event.Type.MODULE_DELETED)
                    {
                        baseIMDB.removeLoadStateListener( this);
                    }
                }
                catch( DatabaseException e)
                {
                    // A DatabaseException while looking up the base IMDB is rethrown unchecked
                    // from the module listener.
                    throw new IllegalStateException( e);
                }
            }
        });
    }

    @Override
    protected void executePrepareStop() {
        // After clearing, a later iteration of the set finds no listeners and does nothing.
        listeners.clear();
        scheduler.shutdown();
    }

    @Override
    protected void executeStop()
    {

    }

    private void runMidnightTasks()
    {
        // Time is read in the system default zone, matching the scheduler's zone.
        LocalTime atLaunchTime = LocalTime.now( ZoneId.systemDefault());
        if( atLaunchTime.isBefore( midnight))
        {
            Logger.fatal( (Data) Text.valueOf( String.format("snh: daily internal task runs" +
                            " to early. Called at %s but should run at %s",
                    atLaunchTime, midnight)));
        }
        // Listeners run one after another in the unspecified HashSet order; an exception from one
        // stops the remaining ones.
        listeners.forEach( DailyTaskListener::runMidnightTask);
    }

    private void runBaseIMDBLoadedTasks( ModuleIMDB module)
    {
        // Same order and failure behaviour as the midnight run, with the module that triggered the
        // event passed on.
        listeners.forEach( l -> l.runBaseIMDBLoadedTask( module));
    }

    /**
     * Listener interface to execute daily tasks
     */
    interface DailyTaskListener
    {
        /**
         * Called once a day at midnight
         */
        void runMidnightTask();

        /**
         * Called after a load state change of a BaseIMDB, unless the BaseIMDB is being created or saved.
         *
         * @param baseIMDB loaded BaseIMDB
         */
        void runBaseIMDBLoadedTask( ModuleIMDB baseIMDB);
    }
}
