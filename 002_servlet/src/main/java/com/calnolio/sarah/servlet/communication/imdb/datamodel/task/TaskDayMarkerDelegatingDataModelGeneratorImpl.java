/*
 * Serves a list of task day marker containers: one for each selected task project, followed by the
 * shared container of the workspace's TaskMarkerHolder. The outer class only creates a
 * TaskDayMarkerListGenerator per parameter. That generator picks the projects in getListDataModel
 * according to the parameter's section type and keeps their ids in projectOIDs. modelChanged uses
 * the same list to map edit and remove events to list indexes. Because the shared container always
 * follows the projects, its index equals projectOIDs.size().
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.MyTaskEMailNotificationHandler;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.task.taskMarker.TaskMarkerHolder;
import com.calnolio.sarah.database.model.tree.NodeFilter;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractListMADMG;
import com.calnolio.sarah.shared.communication.datamodel.TaskDayMarkerDelegatingDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.ListDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskDayMarkerDataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerCollectionContainer;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class TaskDayMarkerDelegatingDataModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<AbstractListMADMG>
        implements TaskDayMarkerDelegatingDataModelGenerator
{
    @Override
    protected TaskDayMarkerListGenerator createDataModelGenerator(DataModelGeneratorParameter parameter)
    {
        return new TaskDayMarkerListGenerator(parameter);
    }

    private static class TaskDayMarkerListGenerator extends AbstractListMADMG
    {
        /**
         * Project ids in list order, rebuilt on each getListDataModel call and shrunk on remove
         * events; item i of the list belongs to projectOIDs.get(i).
         */
        private List<Long> projectOIDs = new ArrayList<>();

        public TaskDayMarkerListGenerator(DataModelGeneratorParameter dataModelGeneratorParameter)
        {
            // Stored in the inherited field, which getListDataModel casts to
            // TaskDayMarkerDataModelGeneratorParameter.
            this.dataModelGeneratorParameter = dataModelGeneratorParameter;
        }

        @Override
        protected NotificationKey[] getNotificationKeys()
        {
            // Only class keys are used, so events for all workspaces and marker holders arrive
            // here, and modelChanged filters them by projectOIDs or by type.
            return new NotificationKey[]
            {
                new ClassNotificationKey(Workspace.class.getName()),
                new ClassNotificationKey(TaskMarkerHolder.class.getName())
            };
        }

        @Override
        protected synchronized ListDataModel getListDataModel()
        {
            ListDataModel listDataModel = new ListDataModel(dataModelGeneratorParameter);
            TaskDayMarkerDataModelGeneratorParameter params = (TaskDayMarkerDataModelGeneratorParameter) dataModelGeneratorParameter;
            // Cleared first so that a repeated call does not append a second set of ids.
            projectOIDs.clear();
            // Section type 0 shows only the tree named by the parameter. Any other type picks each
            // project that has at least one node matching the chosen filter.
            if (params.getSectionType() == 0)
            {
                projectOIDs.add(params.getTreeOID());
            }
            else
            {
                NodeFilter filter;
                if (params.getSectionType() == 1)
                {
                    filter = new MyTaskEMailNotificationHandler.AssignedNodeFilter(UserModel.currentUser());
                }
                else if (params.getSectionType() == 2)
                {
                    filter = new WatchedTasksModelGenerator.MyNodeFilter(UserModel.currentUser());
                }
                else
                {
                    User user = null;
                    // A user id of 0 or below leaves user null, and the filter is then built with
                    // null.
                    if (params.getUserOID() > 0l)
                    {
                        user = (User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(params.getUserOID());
                    }
                    filter = new MyTaskEMailNotificationHandler.AssignedNodeFilter(user);
                }
                addMatchingProjects(filter);
            }
            for (Long projectOID : projectOIDs)
            {
                // Each project is looked up by id at build time, and items are added in
                // projectOIDs order.
                TaskProjectModel model = (TaskProjectModel) IdentifiableManager.current().getIdentifiableThrowRuntimeException(projectOID);
                listDataModel.add(model.getMarkerCollectionContainer());
            }
            //add identifiable view of shared task day markers
            TaskMarkerHolder taskMarkerHolder = ModelRoot.current().getWorkspaceManager().getTaskMarkerHolder();
            // The shared container is appended after all project containers, at index
            // projectOIDs.size().
            listDataModel.add((AbstractTaskMarkerCollectionContainer) taskMarkerHolder.createIdentifiableView());
            return listDataModel;
        }

        @Override
        public synchronized void modelChanged(ModelEvent event)
        {
            if (event instanceof IdentifiableEditEvent)
            {
                Identifiable identifiable = ((IdentifiableEditEvent) event).getIdentifiable();
                // Only projects currently in projectOIDs are reflected; edits of any other project
                // are ignored.
                if (projectOIDs.contains(identifiable.getObjectID()))
                {
                    TaskProjectModel model = (TaskProjectModel) identifiable;
                    changeItem(projectOIDs.indexOf(model.getObjectID()), model.getMarkerCollectionContainer(), event.getEventCallback());
                }
                else if (identifiable instanceof TaskMarkerHolder)
                {
                    TaskMarkerHolder model = (TaskMarkerHolder) identifiable;
                    // The shared item sits right after the project items, so with three projects
                    // listed it is item 3.
                    changeItem(projectOIDs.size(), model.createIdentifiableView(), event.getEventCallback());
                }
            }
            else if (event instanceof IdentifiableRemoveEvent)
            {
                long oid = ((IdentifiableRemoveEvent) event).getRemovedChildOID();
                int index = projectOIDs.indexOf(oid);
                if (index >= 0)
                {
                    // Removing the id from projectOIDs keeps the indexes aligned with the list and
                    // moves the shared item's index down by one.
                    projectOIDs.remove(index);
                    removeItem(index, event.getEventCallback());
                }
            }

        }

        private void addMatchingProjects(NodeFilter filter)
        {
            for (TaskProjectModel projectModel : ModelRoot.current().getWorkspaceManager().getAllTaskProjectModels())
            {
                // A project qualifies as soon as the filtered iterator yields one node; the order
                // follows getAllTaskProjectModels.
                if (projectModel.getIterator(filter).hasNext())
                {
                    projectOIDs.add(projectModel.getObjectID());
                }
            }
        }
    }
}
