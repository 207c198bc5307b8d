/*
 * Drops expired membership durations from the user groups of each base IMDB. This happens at
 * midnight for every loaded base IMDB and whenever a base IMDB reports a load state change through
 * DailyInternalTask. validateIMDB skips the work when the IMDB manager is blocked or the calling
 * thread already has a transaction. Otherwise it runs validateBelongingDurations in a write access
 * on the module's executor, logging any database failure instead of throwing it.
 */
package com.calnolio.sarah.database.task;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.UserGroup;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Text;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.txn.Transaction;

public class PermissionHoldersBelongingDurationsValidator
    implements DailyInternalTask.DailyTaskListener
{
    @Override public void runMidnightTask()
    {
        for( ModuleIMDB baseIMDB : IMDBManager.instance().getAllBaseIMDBs())
        {
            // Modules that are not loaded are skipped here and are handled when their load
            // triggers runBaseIMDBLoadedTask.
            if( baseIMDB.getStateManager().isLoaded())
            {
                validateIMDB( baseIMDB);
            }
        }
    }

    @Override public void runBaseIMDBLoadedTask( ModuleIMDB baseIMDB)
    {
        validateIMDB( baseIMDB);
    }

    /**
     * Removes the expired belonging durations of the child permission holders of every user group
     * of the given model.
     *
     * @param model the user model to validate
     */
    static void validateBelongingDurations( UserModel model)
    {
        // One timestamp for the whole run, so all groups are judged against the same instant; an
        // interval ending exactly now is not before it and is kept.
        final UTC now = UTC.now();
        Iterator< UserGroup > it = model.getUserGroupIterator();
        while( it.hasNext())
        {
            final UserGroup parent = it.next();
            // Rebuilt for each group; the LinkedHashMap keeps the holders in the order the group
            // returned them.
            final Map< PermissionHolder, List< UTC_Interval > > result = new LinkedHashMap<>();

            parent.getAllChildPermissionHolders().forEach( ( ph, durations) ->
                durations.forEach( duration ->
                {
                    if( duration.getEnd().isBefore( now))
                    {
                        return; // expired, dropped from the user group
                    }
                    List< UTC_Interval > alreadyExisting = result.get( ph);
                    if( alreadyExisting == null)
                    {
                        // Example: a holder with durations ending yesterday and next month ends up
                        // with a list holding only the next-month interval, while a holder whose
                        // durations have all expired gets no entry at all.
                        result.put( ph, new ArrayList<>( Collections.singleton( duration)));
                    }
                    else
                    {
                        alreadyExisting.add( duration);
                    }



                }));
            // Replacing the group's map with the rebuilt one is what removes expired durations,
            // and any holders left with none.
            parent.setChildPermissionHolders( result);
        }
    }

    private void validateIMDB(ModuleIMDB baseIMDB)
    {
        try
        {
            // The check itself can fail with a DatabaseException, which is why it sits in its own
            // try block.
            if (IMDBManager.instance().isBlocked() || Transaction.containsTransaction())
            {
                return;
            }
        }
        catch( DatabaseException e)
        {
            // The exception is rethrown unchanged.
            throw unwrapDatabaseException( e);
        }
        try
        {
            baseIMDB.getDatabaseAccessExecutor().execute( SarahWriteAccess.
                    createSarahWriteAccess("-", "validatePermissionHoldersBelongingDurations",( DatabaseAccess.Executable) () -> {
                        // ModelRoot.current() is called inside the executable, so it refers to the
                        // model of the access being run.
                        validateBelongingDurations( ModelRoot.current().getUserModel());
                    }));
        }
        catch( DatabaseException | TimeoutException | DatabaseAccessException e)
        {
            // Failures are logged as fatal and not propagated, so one module failing does not stop
            // runMidnightTask from validating the others.
            Logger.fatal(Text.safeValueOf("Unable to validate belonging durations for " + baseIMDB), e);
        }
    }

    private static DatabaseException unwrapDatabaseException(DatabaseException e)
    {
        return e;
    }
}
