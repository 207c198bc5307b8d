/*
 * Builds one tree data model of the user IMDB, holding user groups and users as nodes, and keeps
 * it current from model notifications. createTreeDataModel reads the tree from the user root
 * folder and registers a listener for User-class notifications, both within one read access.
 * destroy removes that listener. Each notification passes through dispatchModelEvent to an insert,
 * edit, remove or sort handler. That handler locates the parent node by a root-first path of
 * object IDs from getObjectIdPath and applies the change through the inherited tree operations
 * with the non-blocking callback.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.AbstractIdentifiableFolder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.database.notification.SortFolderChildrenEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.shared.communication.datamodel.AdminUserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.user.database.model.AbstractUserFolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserFolder;
import com.calnolio.user.database.model.UserModelRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link AdminUserDataModelGenerator}. All user groups and
 * users are put into a single tree model. User groups are therefore marked by
 * being instances of {@link UserFolder}.
 */
public class AdminUserDataModelGeneratorImpl extends AbstractTreeDataModelGenerator<TreeDataModel>
        implements AdminUserDataModelGenerator {
    /**
     * Holds a single listener instance so that destroy can remove the exact object that
     * createTreeDataModel registered. Each evaluation of a method reference may produce a new
     * object.
     */
    private final Consumer<@NotNull ModelEvent> modelEventListener = this::dispatchModelEvent;

    public AdminUserDataModelGeneratorImpl() {
    }

    @Override
    protected TreeDataModel createTreeDataModel() {
        // Reading the root folder and registering the listener happen inside the same read access
        // on the user IMDB. Recursion from the root folder yields the whole group and user
        // hierarchy as the initial node structure.
        TreeDataNode nodeStructure = SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            UserFolder userRootFolder = UserModelRoot.current().getUserModel().getUserRootFolder();
            UserModelRoot.current().getNotificationHandlerDelegate()
                    .addUserChangeListener(new ClassNotificationKey(User.class.getName()),
                            modelEventListener);
            return createUserTreeNode(userRootFolder);
        });
        return new TreeDataModel(new DataModelGeneratorParameter(AdminUserDataModelGenerator.class),
                nodeStructure);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Parent cleanup runs first. The listener is then removed under a read access, using the
        // same key and the same Consumer that were used at registration.
        super.destroy();
        SystemDatabase.executeReadAccessOnUserIMDB(() -> UserModelRoot.current().getNotificationHandlerDelegate()
                .removeUserChangeListener(new ClassNotificationKey(User.class.getName()),
                        modelEventListener));
    }

    /**
     * Every method code maps to NONE, whatever its value.
     */
    public DatabaseAccessType getDBAccessTypeOf(int methodCode) {
        return DatabaseAccessType.NONE;
    }

    /**
     * Event types other than the four handled below are ignored.
     */
    private void dispatchModelEvent(@NotNull ModelEvent event) {
        if (event instanceof IdentifiableInsertEvent) {
            handleInsertEvent((IdentifiableInsertEvent) event);
        } else if (event instanceof IdentifiableEditEvent) {
            handleEditEvent((IdentifiableEditEvent) event);
        } else if (event instanceof IdentifiableRemoveEvent) {
            handleRemoveEvent((IdentifiableRemoveEvent) event);
        } else if (event instanceof SortFolderChildrenEvent) {
            handleSortEvent((SortFolderChildrenEvent) event);
        }
    }

    private void handleSortEvent(SortFolderChildrenEvent event) {
        // The event already carries the parent path and the new child order, so no lookup in the
        // user model is needed.
        sortChildren(event.getPathToParent(), event.getNewChildren(), NonBlockingEventCallback.INSTANCE);
    }

    private void handleInsertEvent(IdentifiableInsertEvent event) {
        // The inserted child is cast to FolderElement. A whole subtree is built, so an inserted
        // group arrives together with its members. The parent's ID path and the event's index then
        // place it in the tree.
        FolderElement identifiable = (FolderElement) event.getInsertedChild();

        TreeDataNode insertedChild = buildNodeWithChildren(identifiable);
        insertChild(getObjectIdPath(identifiable.getParent()), event.getInsertedChildIndex(),
                insertedChild, NonBlockingEventCallback.INSTANCE);
    }

    /**
     * Unlike createUserTreeNode, this recurses into the children of any folder element, casting
     * each child to FolderElement.
     */
    private TreeDataNode buildNodeWithChildren(FolderElement folderElement) {
        TreeDataNode dataNode = folderElement.createIdentifiableView();
        for (SearchElement childElement : folderElement.getChildren()) {
            dataNode.addChild(buildNodeWithChildren((FolderElement) childElement));
        }
        return dataNode;
    }

    private void handleEditEvent(IdentifiableEditEvent event) {
        Identifiable ident = event.getIdentifiable();
        // Only a fresh view of the edited element itself replaces the node at the event's list
        // index under its parent. Its children are not rebuilt here.
        changeChild(getObjectIdPath(((FolderElement) event.getIdentifiable()).getParent()), event.getListIndex(), (TreeDataNode) ident.createIdentifiableView(), NonBlockingEventCallback.INSTANCE);
    }

    private void handleRemoveEvent(IdentifiableRemoveEvent event) {
        // The removed node is found by the parent's ID path and the index the child had within
        // that parent.
        removeChild(getObjectIdPath((FolderElement) event.getParent()), event.getRemovedChildIndex(), NonBlockingEventCallback.INSTANCE);
    }

    @NotNull
    private List<Long> getObjectIdPath(FolderElement parent) {
        FolderElement p = parent;
        List<Long> tree = new ArrayList<>();
        while (p != null) {
            tree.add(0, p.getObjectID());
            p = p.getParent();
        }
        return tree;
    }

    /**
     * Only AbstractUserFolder instances are descended into; any other element becomes a leaf.
     */
    private TreeDataNode createUserTreeNode(FolderElement folderElement) {
        TreeDataNode dataNode = folderElement.createIdentifiableView();

        if (folderElement instanceof AbstractUserFolder) {
            for (FolderElement child : ((AbstractIdentifiableFolder<FolderElement>) folderElement).getChildren()) {
                TreeDataNode childNode = createUserTreeNode(child);
                if (childNode != null) {
                    dataNode.addChild(childNode);
                }
            }
        }
        return dataNode;
    }
}
