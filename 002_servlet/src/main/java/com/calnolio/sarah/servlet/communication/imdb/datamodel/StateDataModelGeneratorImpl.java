/*
 * Serves the current states as a map from state type to tree node, and refreshes entries when a
 * state changes or the job system reports activity. State model events replace the entry for their
 * state type. The inner job observer refreshes the scheduled tasks entry by running the update as
 * a read access in the session and then notifying the session's data. Each node is built with the
 * session's security manager.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.notification.StateModelEvent;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserver;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.StateDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

public class StateDataModelGeneratorImpl
    extends AbstractMapMADMG
    implements StateDataModelGenerator
{
    private final StateJobObserver jobObserver = new StateJobObserver();

    @Override
    public void destroy()
    {
        super.destroy();
        JobSystemControl.getInstance().getJobObserverSupport().deregisterJobObserver(jobObserver);
    }

    @Override
    public void init(Session session)
    {
        super.init(session);
        // The observer is registered after the inherited initialisation and removed in destroy, so
        // it is active only between init and destroy.
        JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(jobObserver);
    }

    @Override 
    public void modelChanged(ModelEvent event)
    {
        // Only StateModelEvent is expected, matching the single notification key; any other event
        // fails the cast.
        StateModelEvent sme = (StateModelEvent) event;

        putStateItem(sme.getStateType(), event.getEventCallback());
    }

    @Override
    protected NotificationKey[] getNotificationKeys()
    {
        return new NotificationKey[]{StateModelEvent.NOTIFICATION_KEY};
    }

    @Override
    protected MapDataModel<StateTypeInterface, TreeDataNode> createMapDataModel()
    {
        MapDataModel<StateTypeInterface, TreeDataNode> mdm = new MapDataModel<>(dataModelGeneratorParameter);
        ModelRoot.current().getStateModel().fillDataModel(mdm);

        return mdm;
    }

    private void putStateItem(StateTypeInterface sti, EventCallback eventCallback)
    {
        // The entry is rebuilt from the state model's current state for that type rather than
        // taken from the event.
        TreeDataNode node = ModelRoot.current().getStateModel().getState(sti)
                .createStateTreeDataNode(getSession().getSecurityManager());

        putItem(sti, node, eventCallback);
    }

    /**
     * A non-static inner class, so it can reach putStateItem and getSession of the enclosing
     * generator.
     */
    class StateJobObserver
        implements JobSystemObserver
    {
        @Override
        public void jobExecutionStateChanged(ExecutableJob job)
        {
            notifyStateClient();
        }

        @Override
        public void jobDefinitionsChanged()
        {
            notifyStateClient();
        }

        private void notifyStateClient()
        {
            // send notification to client with non-blocking EventCallback
            SarahReadAccess sarahAccess = SarahReadAccess.createSarahReadAccess("StateDataModel", "notifyClient",
                    () -> putStateItem(SarahKeys.Constants.StateType.ScheduledTasks, NonBlockingEventCallback.INSTANCE));

            CalnoLioDatabaseUserSession session;
            try
            {
                session = (CalnoLioDatabaseUserSession) getSession();
                // Without a session nothing is sent.
                if (session != null)
                {
                    // The update runs through the session as a read access named
                    // StateDataModel/notifyClient, and then the session is told its data changed.
                    session.execute(sarahAccess);
                    session.notifySessionData();
                }
            }
            catch (DatabaseException | TimeoutException | DatabaseAccessException exc)
            {
                // Database, timeout and access failures are logged as warnings and not rethrown,
                // so the job system callback returns normally.
                Logger.warning(Text.valueOf("unexpected error: notifying client"), exc);
            }
        }
    }
}
