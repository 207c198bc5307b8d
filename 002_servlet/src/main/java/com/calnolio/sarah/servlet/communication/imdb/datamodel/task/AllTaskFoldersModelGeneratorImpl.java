/*
 * Builds and keeps current a tree whose synthetic root (id -1, labelled with a German UI name)
 * holds the root node of each task project the current user has tree permission for.
 * createTreeDataModel fills the tree. It registers each shown project: registerProject appends the
 * project's root id to projectRootIds and subscribes to that project's object key. Node edits,
 * inserts and removes in those projects therefore reach modelChanged along with Workspace class
 * events. Workspace events add or drop whole project roots, while project events become
 * insertChild, changeChild and removeChild calls, each addressed by a path of ids from the
 * synthetic root. projectRootIds, rootIdsByProjectId and registeredKeys must stay in step with the
 * order of the root's children.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.workspace.DefaultWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractTreeMADMG;
import com.calnolio.sarah.shared.communication.datamodel.AllTaskFoldersModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.imdb.DatabaseAccess;

public class AllTaskFoldersModelGeneratorImpl extends AbstractTreeMADMG<TreeDataModel> implements AllTaskFoldersModelGenerator
{
    /**
     * Id of the synthetic root; every path passed to insertChild, changeChild and removeChild
     * starts with it.
     */
    private static final long ALL_FOLDERS_OID = -1l;
    
    /**
     * Path of the synthetic root itself, used as the parent path of every project root.
     */
    private static final List<Long> rootPath = Collections.singletonList(ALL_FOLDERS_OID);
    
    /**
     * Single Workspace class key; modelChanged compares each event's key against workspaceKeys[0]
     * to tell workspace events from per-project events.
     */
    private static final NotificationKey[] workspaceKeys = {new ClassNotificationKey(Workspace.class.getName())};

    /**
     * Per-project object keys subscribed by registerProject; destroy unsubscribes all of them.
     */
    private Set<NotificationKey> registeredKeys = new HashSet<>();
    
    /**
     * List with the root identifiable ids of the individual projects, in the order in which the project roots
     * were added below the "all projects" node -> the index of a root id is the index of the project root in the tree
     * 
     * see method getIndexInParent
     */
    private List<Long> projectRootIds = new ArrayList<>();
    
    /**
     * Map to get the ROOT OID of a project by the PROJECT OID, used in method removeRootChild
     */
    private Map<Long, Long> rootIdsByProjectId = new HashMap<>();


    @Override
    public synchronized void modelChanged(ModelEvent event)
    {
        // Workspace events only add or remove whole project roots; any other event arrives through
        // a registered project key.
        if (event.getNotificationKey().equals(workspaceKeys[0]))
        {
            if (event instanceof IdentifiableInsertEvent)
            {
                Identifiable child = ((IdentifiableInsertEvent) event).getInsertedChild();
                if (child instanceof TaskProjectModel)
                {
                    TaskProjectModel model = (TaskProjectModel) child;
                    // Same permission check as createTreeDataModel, so a new project appears only
                    // where a fresh build would show it.
                    if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(model.getObjectID(), true)))
                    {
                        // Registering first appends the root id to projectRootIds, so
                        // getIndexInParent then returns the last index: with roots [5, 7] shown, a
                        // new root 9 goes in at index 2 under path [-1].
                        registerProject(model);
                        Node root = model.getRoot();
                        insertChild(getParentPathIds(root), getIndexInParent(root), root.createTreeDataNodeWithChildren(), event.getEventCallback());
                    }
                }
            }
            else if (event instanceof IdentifiableRemoveEvent)
            {
                Class removedChildClass = ((IdentifiableRemoveEvent) event).getRemovedChildClass();
                if (removedChildClass.equals(TaskProjectModel.class))
                {
                    Long projectOID = ((IdentifiableRemoveEvent) event).getRemovedChildOID();
                    // For a project that was never registered the map lookup gives null, and
                    // removeRootChild then does nothing.
                    removeRootChild(event, projectOID, rootIdsByProjectId.get(projectOID));
                }
                else if (DefaultWorkspaceFolder.class.equals(removedChildClass))
                {
                    // Removing a folder can delete the projects inside it without a project remove
                    // event, so each registered project is checked with isDeleted. Entries are
                    // collected first because removeRootChild edits rootIdsByProjectId, and
                    // changing a HashMap while iterating its entry set throws
                    // ConcurrentModificationException.
                    List<Map.Entry<Long, Long>> toBeRemoved = new ArrayList<>();
                    for (Map.Entry<Long, Long> entry : rootIdsByProjectId.entrySet())
                    {
                        Long projectId = entry.getKey();
                        if (IdentifiableManager.current().isDeleted(projectId))
                        {
                            toBeRemoved.add(entry);
                        }
                    }
                    for (Map.Entry<Long, Long> entry : toBeRemoved)
                    {
                        removeRootChild(event, entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        else if (event instanceof IdentifiableEditEvent)
        {
            // The edited element is replaced by a fresh createTreeDataNode at its current position
            // under its parent's path.
            HierarchyElement elem = (HierarchyElement) ((IdentifiableEditEvent) event).getIdentifiable();
            changeChild(getParentPathIds(elem), getIndexInParent(elem), elem.createTreeDataNode(), event.getEventCallback());
        }
        else if (event instanceof IdentifiableInsertEvent)
        {
            IdentifiableInsertEvent insert = (IdentifiableInsertEvent) event;
            HierarchyElement child = (HierarchyElement) insert.getInsertedChild();
            HierarchyElement parent = (HierarchyElement) insert.getParent();
            boolean creating = DatabaseAccess.current().isNewCreated(parent);
            // skip the insert while the parent identifiable is still being created
            if (!creating)
            {
                // The new child goes under the parent's own path, at the index the event reports,
                // together with its whole subtree.
                insertChild(getPathIds(parent), insert.getInsertedChildIndex(), child.createTreeDataNodeWithChildren(), event.getEventCallback());
            }
        }
        else
        {
            // Any other event on a project key is treated as a remove; an event of another type
            // would fail this cast with ClassCastException.
            IdentifiableRemoveEvent remove = (IdentifiableRemoveEvent) event;
            HierarchyElement parent = (HierarchyElement) remove.getParent();
            // The removal is addressed only by the parent's path and the removed child's index;
            // the removed element itself is not read.
            removeChild(getPathIds(parent), remove.getRemovedChildIndex(), event.getEventCallback());
        }
    }
    
    @Override
    public void destroy()
    {
        for (NotificationKey key : registeredKeys)
        {
            // Each per-project key added by registerProject is unsubscribed before the superclass
            // is destroyed.
            getNotificationHandler().removeModelListener(key, this);
        }
        registeredKeys.clear();
        super.destroy();
    }
    
    @Override
    protected synchronized TreeDataModel createTreeDataModel()
    {
        // The root has no parent and an empty URI path. Children are added in the same order in
        // which registerProject appends to projectRootIds, so tree index and list index match.
        TreeDataNode root = new TreeDataNode(ALL_FOLDERS_OID, (NameData) UIName.DE("Alle Projekte"), null, URIPath.NIL);

        for (TaskProjectModel projectModel : ModelRoot.current().getWorkspaceManager().getAllTaskProjectModels())
        {
            if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(projectModel.getObjectID(), true)))
            {
                registerProject(projectModel);
                Node projectRoot = projectModel.getRoot();
                root.addChild(projectRoot.createTreeDataNodeWithChildren());
            }
        }
        
        return new TreeDataModel(dataModelGeneratorParameter, root);
    }

    @Override
    protected NotificationKey[] getNotificationKeys()
    {
        // Only the Workspace key is returned here; project keys are subscribed one at a time in
        // registerProject.
        return workspaceKeys;
    }
    
    /**
     * add a new root to the lists
     */
    private void registerProject(TaskProjectModel projectModel)
    {
        // Tracking the key in registeredKeys means the listener is added at most once per project,
        // even if the project is registered again.
        ObjectNotificationKey key = new ObjectNotificationKey(projectModel.getObjectID());
        //add rootID as item at the end of the "projectRootIds" list
        projectRootIds.add(projectModel.getRoot().getObjectID());
        rootIdsByProjectId.put(projectModel.getObjectID(), projectModel.getRoot().getObjectID());
        if (!registeredKeys.contains(key))
        {
            registeredKeys.add(key);
            getNotificationHandler().addModelListener(key, this);
        }
    }
    
    /**
     * remove a root from the lists
     */
    private void unregisterProject(Long projectOID)
    {
        Long rootID = rootIdsByProjectId.get(projectOID);
        ObjectNotificationKey key = new ObjectNotificationKey(projectOID);
        // rootID is a Long, so List.remove(Object) removes that value rather than an index. Later
        // roots shift down by one, matching the tree after removeChild.
        projectRootIds.remove(rootID);
        rootIdsByProjectId.remove(projectOID);
        if (registeredKeys.contains(key))
        {
            registeredKeys.remove(key);
            getNotificationHandler().removeModelListener(key, this);
        }
    }
    
    /**
     * unregister the project and remove its root from the tree
     */
    private void removeRootChild(ModelEvent event, Long projectOID, Long rootProjectOID)
    {
        if (projectRootIds.contains(rootProjectOID))
        {
            // The index is read before unregisterProject drops the id. With roots [5, 7, 9],
            // removing 7 sends removeChild([-1], 1) and leaves [5, 9].
            int index = projectRootIds.indexOf(rootProjectOID);
            unregisterProject(projectOID);
            removeChild(rootPath, index, event.getEventCallback());
            
        }
    }

    /**
     * Get the path to the given node in this tree: the "all projects" node followed by the ids 
     * of the elements returned by getPathToRoot
     */
    private List<Long> getPathIds(HierarchyElement elem)
    {
        HierarchyElement[] parentElems = elem.getPathToRoot();
        
        // The capacity leaves room for ALL_FOLDERS_OID ahead of the hierarchy ids.
        List<Long> parentIds = new ArrayList<>(parentElems.length + 1);
        parentIds.add(ALL_FOLDERS_OID);
        for (HierarchyElement parent : parentElems)
        {
            parentIds.add(parent.getObjectID());
        }
        return parentIds;
    }

    /**
     * Elements without parent are project roots, which hang directly below the "all projects" node -> 
     * their parent path contains only ALL_FOLDERS_OID.
     */
    private List<Long> getParentPathIds(HierarchyElement elem)
    {
        if (elem.getHierarchyElementParent() == null)
        {
            return rootPath;
        }
        else
        {
            return getPathIds(elem.getHierarchyElementParent());
        }
    }

    /**
     * Get index of current HierarchyElement in the parent;
     * for a project root (no parent) this is its position in "projectRootIds"
     */
    private int getIndexInParent(HierarchyElement elem)
    {
        if (elem.getHierarchyElementParent() == null)
        {
            // Gives -1 for a root that was never registered, such as the root of a project the
            // user lacks permission for.
            return projectRootIds.indexOf(elem.getObjectID());
        }
        else
        {
            return elem.getHierarchyElementParent().getIndexOfHierarchyElementChild(elem);
        }
    }
}
