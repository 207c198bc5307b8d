/*
 * Serves the deviant year configurations of the model root's period model as a list data model,
 * and mirrors later changes into it. It subscribes by class key, so events for any
 * PersistentDeviantYearConfig arrive. modelChanged maps each edit, insert or remove onto the list
 * position carried by the event.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.time.PersistentDeviantYearConfig;
import com.calnolio.sarah.database.model.time.PersistentPeriodModel;
import com.calnolio.sarah.shared.communication.datamodel.PeriodModelDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

import java.util.List;

public class PeriodModelDataModelGeneratorImpl
    extends AbstractListMADMG
    implements PeriodModelDataModelGenerator
{
    @Override
    protected NotificationKey[] getNotificationKeys()
    {
        return new NotificationKey[] { new ClassNotificationKey(PersistentDeviantYearConfig.class.getName()) };
    }

    @Override
    protected ListDataModel getListDataModel()
    {
        return createListDataModel(getModelRoot().getPeriodModel());
    }

    @Override
    public void modelChanged(ModelEvent event)
    {
        // Event positions are used as list indexes directly, which relies on the model holding the
        // configs in the same order as getDeviantYearConfigList.
        if (event instanceof IdentifiableEditEvent)
        {
            IdentifiableEditEvent editEvent = (IdentifiableEditEvent) event;
            
            PersistentDeviantYearConfig config = (PersistentDeviantYearConfig)editEvent.getIdentifiable();
            
            // An edit replaces the item at that index with a fresh view of the edited config.
            changeItem(editEvent.getListIndex(), config.createIdentifiableView(), event.getEventCallback());
        }
        else if (event instanceof IdentifiableInsertEvent)
        {
            IdentifiableInsertEvent insertEvent = (IdentifiableInsertEvent) event;

            PersistentDeviantYearConfig config = (PersistentDeviantYearConfig)insertEvent.getInsertedChild();

            // An insert places a view of the new config at the event's index, shifting later items
            // up by one.
            insertItem(insertEvent.getInsertedChildIndex(), config.createIdentifiableView(), event.getEventCallback());
        }
        else if (event instanceof IdentifiableRemoveEvent)
        {
            IdentifiableRemoveEvent removeEvent = (IdentifiableRemoveEvent) event;
            
            // A removal needs only the index; the removed config itself is not read.
            removeItem(removeEvent.getRemovedChildIndex(), event.getEventCallback());
        }
        else
        {
            // Any other event type is rejected with a ClassCastException naming the event class.
            throw new ClassCastException(event.getClass().getName());
        }
    }
    
    private ListDataModel createListDataModel(PersistentPeriodModel periodModel)
    {
        ListDataModel listDataModel = new ListDataModel(dataModelGeneratorParameter);
        
        List<PersistentDeviantYearConfig> deviantYearConfigList = periodModel.getDeviantYearConfigList();
        
        // Views are added in list order, so index i of the data model matches index i of the
        // config list.
        for (int i=0; i< deviantYearConfigList.size(); i++)
        {
            listDataModel.add(deviantYearConfigList.get(i).createIdentifiableView());
        }
        
        return listDataModel;
    }
}
