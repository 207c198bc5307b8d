/*
 * Shows the delayed execution configuration as a map data model of string keys and values, filled
 * by the execution configuration itself. There are two triggers that re-send every panel item
 * through putItem. One is a model event on the delayed execution notification key, which uses that
 * event's callback. The other is a change in the job system's job definitions, which runs in a
 * read access of the user session with the non-blocking callback. The job observer is registered
 * in init and removed in destroy, so it is active only between those two calls.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionModelEvent;
import com.calnolio.sarah.server.jobsystem.ExecutableJob;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.jobsystem.JobSystemObserver;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.datamodel.DelayedExecutionConfigDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

public class DelayedExecutionConfigDataModelGeneratorImpl
    extends AbstractMapMADMG
    implements DelayedExecutionConfigDataModelGenerator {

    private final JobExecutionObserver observer = new JobExecutionObserver();

    @Override
    public void destroy() {
        super.destroy();
        // The observer is removed after the base class is torn down; a job definition change
        // arriving meanwhile finds a null or stale session.
        JobSystemControl.getInstance().getJobObserverSupport().deregisterJobObserver(observer);
    }

    @Override
    public void init(Session session) {
        super.init(session);
        // The observer is registered only after the base init has set the session it needs.
        JobSystemControl.getInstance().getJobObserverSupport().registerJobObserver(observer);
    }

    @Override
    protected MapDataModel<String, Object> createMapDataModel() {
        MapDataModel<String, Object> mapDataModel = new MapDataModel<String, Object>(dataModelGeneratorParameter);
        ModelRoot
            .current()
            .getDelayedExecutionManager()
            .getExecutionConfiguration()
            .fillDataModel(mapDataModel);
        return mapDataModel;
    }

    @Override
    protected NotificationKey[] getNotificationKeys() {
        return new NotificationKey[]{ DelayedExecutionModelEvent.NOTIFICATION_KEY };
    }

    @Override
    public void modelChanged(ModelEvent event) {
        // Every panel item is put again, not just the ones the event concerns.
        putPanelItems(event.getEventCallback());
    }

    class JobExecutionObserver implements JobSystemObserver {

        /**
         * Changes of a single job's execution state leave the model alone; only definition changes
         * re-send data.
         */
        @Override
        public void jobExecutionStateChanged(ExecutableJob job) {
            // nop
        }

        @Override
        public void jobDefinitionsChanged() {
            // The put runs inside a database read access, because it reads the delayed execution
            // model from a job system thread.
            SarahReadAccess sarahReadAccess = SarahReadAccess.createSarahReadAccess(
                "DelayedExecutionModel", "notifyClient",
                (DatabaseAccess.Executable) () -> putPanelItems(NonBlockingEventCallback.INSTANCE));
            try {
                CalnoLioDatabaseUserSession userSession =
                    (CalnoLioDatabaseUserSession) getSession();
                // Without a session the access is built but never run, and nothing is sent.
                if (userSession != null) {
                    userSession.execute(sarahReadAccess);
                    userSession.notifySessionData();
                }
            } catch (DatabaseException | TimeoutException | DatabaseAccessException e) {
                // A failed read is only logged as a warning, so the job system thread carries on.
                Logger.warning(Text.valueOf("unexpected error: notifying client"), e);
            }
        }

    }

    /**
     * Each entry of the panel data becomes one putItem call with the same key and value.
     */
    private void putPanelItems(EventCallback eventCallback) {
        ModelRoot
            .current()
            .getDelayedExecutionManager()
            .getExecutionConfiguration()
            .getPanelData()
            .forEach(
                (s, o) -> putItem(s, o, eventCallback));
    }

}
