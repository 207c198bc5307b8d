/*
 * Keeps a sorted list of user views for the users of one TasksOfUsersModel, the model whose id is
 * the parameter's object id. getListDataModel builds the list from scratch. modelChanged handles
 * edit events on that model or on any User: it rebuilds the sorted list and turns the difference
 * into insertItem, removeItem and changeItem calls that bring clients to the same content and
 * order. listModel is shared by both methods, so getListDataModel must run before any event is
 * handled.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.task.TasksOfUsersModel;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractListMADMG;
import com.calnolio.sarah.shared.communication.datamodel.TasksOfUsersListDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.ListDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.user.database.model.User;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TasksOfUsersListDataModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<AbstractListMADMG>
        implements TasksOfUsersListDataModelGenerator
{

    private static class TasksOfUsersListGenerator extends AbstractListMADMG
    {

        /**
         * Server copy of the list as last sent to clients; it is null until getListDataModel runs
         * and again after destroy.
         */
        private ListDataModel listModel = null;

        public TasksOfUsersListGenerator(DataModelGeneratorParameter dataModelGeneratorParameter)
        {
            this.dataModelGeneratorParameter = dataModelGeneratorParameter;
        }

        @Override
        public synchronized ListDataModel getListDataModel()
        {
            listModel = new ListDataModel(dataModelGeneratorParameter);
            listModel.addAll(buildSortedViews());
            return listModel;
        }

        @Override
        public synchronized void modelChanged(ModelEvent event)
        {
            if (event instanceof IdentifiableEditEvent)
            {
                IdentifiableEditEvent editEvent = (IdentifiableEditEvent) event;
                // The list is rebuilt from the model on every edit, whatever object was edited.
                List updatedViewList = buildSortedViews();
                // first add all new items
                for (int i = 0; i < updatedViewList.size(); i++)
                {
                    IdentifiableView view = (IdentifiableView) updatedViewList.get(i);
                    if (!listModel.contains(view))
                    {
                        // Each new item is inserted at its index in the new order, so the local
                        // list and the client apply the same insert.
                        listModel.add(i, view);
                        insertItem(i, view, event.getEventCallback());
                    }
                }
                // then remove items not contained in new list
                int i = 0;
                // Counts the removals made so far, because the client has already dropped those
                // items and later indexes shift down. With [A, B, C, D] against [A, C], B leaves
                // at index 1, then D at i = 3 is sent as index 2.
                int skipped = 0;
                for (Iterator iterator = listModel.getList().iterator(); iterator.hasNext(); i++)
                {
                    IdentifiableView identifiableView = (IdentifiableView) iterator.next();
                    if (!updatedViewList.contains(identifiableView))
                    {
                        iterator.remove();
                        removeItem(i - skipped, event.getEventCallback());
                        skipped++;
                    }
                }
                // now we have same items in both lists, we have to return the changed items
                for (int j = 0; j < updatedViewList.size(); j++)
                {
                    IdentifiableView view = (IdentifiableView) updatedViewList.get(j);
                    // After both passes the lists hold the same items, so each position whose item
                    // is not equal is replaced and reported as changed.
                    if (!view.equals(listModel.get(j)))
                    {
                        listModel.getList().set(j, view);
                        changeItem(j, view, event.getEventCallback());
                    }
                }

                // now check for edit on user
                IdentifiableView view = editEvent.getIdentifiable().createIdentifiableView();
                // The edited user's fresh view is sent again at its index, even when the earlier
                // passes found nothing to change.
                if (view instanceof UserTreeDataNode && listModel.contains(view))
                {
                    changeItem(listModel.indexOf(view), view, event.getEventCallback());
                }
            }
        }

        @Override
        public void destroy()
        {
            this.listModel = null;
            super.destroy();
        }

        @Override
        protected NotificationKey[] getNotificationKeys()
        {
            // Listens to the TasksOfUsersModel itself and to every User, so an edit of any user
            // triggers a rebuild.
            return new NotificationKey[]
            {
                new ObjectNotificationKey(((ObjectDataModelGeneratorParameter) dataModelGeneratorParameter).getObjectID()),
                new ClassNotificationKey(User.class.getName())
            };
        }

        private List buildSortedViews()
        {
            List viewList = new ArrayList();
            long tasksOfUsersModelOID = ((ObjectDataModelGeneratorParameter) dataModelGeneratorParameter).getObjectID();
            TasksOfUsersModel tasksOfUsersModel = (TasksOfUsersModel) IdentifiableManager.current().getIdentifiableThrowRuntimeException(tasksOfUsersModelOID);
            // This is an unchecked cast: an element that is not a User would fail only when the
            // loop reads it.
            Set<User> users = (Set<User>) (Set) tasksOfUsersModel.getAllUsers();
            for (User user : users)
            {
                IdentifiableView view = (IdentifiableView) user.createIdentifiableView();
                viewList.add(view);
            }
            // Sorting uses the views' natural ordering, so the elements must be mutually
            // comparable; this is the order clients see.
            Collections.sort(viewList);
            return viewList;
        }
    }

    @Override
    protected TasksOfUsersListGenerator createDataModelGenerator(DataModelGeneratorParameter parameter)
    {
        return new TasksOfUsersListGenerator(parameter);
    }
}
