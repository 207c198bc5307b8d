/*
 * Builds and maintains a tree data model of users and user groups. A synthetic root holds two
 * subtrees, the user-group root folder and the user root folder, and each is built recursively
 * from folder elements. Notifications for the User and UserGroup classes reach modelChanged. For
 * each edit, insert, remove or sort event, it builds a path of object IDs from the synthetic root
 * down to the affected parent. It then passes that path, the child index or new node data, and the
 * event callback to the base class's tree-change methods.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.database.notification.SortFolderChildrenEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.user.UserTreeDataModel;
import com.calnolio.user.database.model.AbstractUserFolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserElement;
import com.calnolio.user.database.model.UserGroup;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class UserDataModelGeneratorImpl extends AbstractTreeMADMG<UserTreeDataModel> implements UserDataModelGenerator
{
	/**
	 * fixed OID of the root node
	 */
	private static final long	ROOT_OID	= 200L;

	@Override
	protected UserTreeDataModel createTreeDataModel()
	{
		UserModel um = getModelRoot().getUserModel();
		return buildUserTree(um);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected NotificationKey[] getNotificationKeys()
	{
		return new NotificationKey[] { new ClassNotificationKey(User.class.getName()), new ClassNotificationKey(UserGroup.class.getName()) };
	}

	private UserTreeDataModel buildUserTree(UserModel um)
	{
		// The root has no persistent object behind it: its label is fixed text, its type string is
		// the UserModel class name, and its path is URIPath.NIL.
		TreeDataNode root = new TreeDataNode(ROOT_OID, (NameData) UIName.DE("Benutzer und Benutzergruppen"), um.getClass().getName(), URIPath.NIL);
		root.setRowFormatID(Resources.FORMAT_FOLDER_ROOT);
		root.setSymbol(Symbol.FOLDER_ROOT_16);

		// The group folder is added first, so groups are child 0 of the root and users are child
		// 1.
		root.addChild(buildTreeNode(um.getUserGroupRootFolder()));
		root.addChild(buildTreeNode(um.getUserRootFolder()));

		return new UserTreeDataModel(dataModelGeneratorParameter, root);
	}

	private TreeDataNode buildTreeNode(FolderElement fe)
	{
		// Each node starts as the element's own view, and only AbstractUserFolder instances are
		// descended into, so every other element becomes a leaf.
		TreeDataNode parent = fe.createIdentifiableView();

		// add child nodes, if any are available
		if (fe instanceof AbstractUserFolder) {

			for (FolderElement childFE : ((AbstractUserFolder<?>) fe).getChildren()) {
				TreeDataNode child = buildTreeNode(childFE);
				if (child != null) {
					parent.addChild(child);
				}
			}
		}

		return parent;
	}

	/**
	 * Returns the path (list OID) to the root of the user tree.
	 *
	 * @return An {@link ArrayList} with the path to the root of the tree starting with {@link #ROOT_OID} and
	 *         ending with the OID of the specified element.
	 * @param folderElement
	 *            The user tree folder element whose path to the root is desired.
	 */
	private List<Long> getPathToRoot(UserElement folderElement)
	{
		List<Long> path = new ArrayList<Long>();
		UserElement curr = folderElement;

		// Walks up the parent links and inserts each ID at the front so the list reads top-down,
		// stopping when getParent returns null. Example: user 42 in folder 7 under root folder 3
		// gives [3, 7, 42], then [200, 3, 7, 42] once ROOT_OID is added.
		while (curr != null) {
			path.add(0, curr.getObjectID());
			curr = (UserElement) curr.getParent();
		}

		// add real root
		path.add(0, ROOT_OID);

		return path;
	}

	@Override
	public void modelChanged(ModelEvent modelEvent)
	{
		// An edit is addressed through the edited element's parent, so the path ends at that
		// parent and getListIndex picks the child whose data is replaced by a fresh view.
		if (modelEvent instanceof IdentifiableEditEvent) {
			IdentifiableEditEvent<?, ?> identifiableEditEvent = (IdentifiableEditEvent<?, ?>) modelEvent;
			TreeDataNode updatedView = (TreeDataNode) identifiableEditEvent.getIdentifiable().createIdentifiableView();
			changeChild(getPathToRoot((UserElement) ((UserElement) identifiableEditEvent.getIdentifiable()).getParent()),
					identifiableEditEvent.getListIndex(), updatedView, modelEvent.getEventCallback());
		} else if (modelEvent instanceof IdentifiableInsertEvent) {
			IdentifiableInsertEvent<?, ?, ?> identifiableInsertEvent = (IdentifiableInsertEvent<?, ?, ?>) modelEvent;
			// Building the inserted child with buildTreeNode means an inserted folder arrives with
			// its whole subtree.
			TreeDataNode newElement = buildTreeNode((FolderElement) identifiableInsertEvent.getInsertedChild());
			insertChild(getPathToRoot((UserElement) identifiableInsertEvent.getParent()),
					identifiableInsertEvent.getInsertedChildIndex(), newElement, modelEvent.getEventCallback());
		} else if (modelEvent instanceof IdentifiableRemoveEvent) {
			IdentifiableRemoveEvent<?, ?, ?> identifiableRemovedEvent = (IdentifiableRemoveEvent<?, ?, ?>) modelEvent;
			// A removal needs only the parent path and the child index, so no node is built.
			removeChild(getPathToRoot((UserElement) identifiableRemovedEvent.getParent()),
					identifiableRemovedEvent.getRemovedChildIndex(), modelEvent.getEventCallback());
		} else if (modelEvent instanceof SortFolderChildrenEvent) {
			SortFolderChildrenEvent<?, ?, ?> sortFolderChildrenEvent = (SortFolderChildrenEvent<?, ?, ?>) modelEvent;
			// Sort events compute their own path; passing ROOT_OID makes that path start at the
			// same synthetic root as the other paths.
			sortChildren(sortFolderChildrenEvent.getPathToParentAndAddRootOID(ROOT_OID), sortFolderChildrenEvent.getNewChildren(),
					modelEvent.getEventCallback());
		} else {
			// Any other event type is rejected with an exception that names the event class.
			throw new ClassCastException(modelEvent.getClass().getName());
		}

	}
}
