/*
 * Builds and keeps current a tree model whose synthetic root (id -1) holds every task, from all
 * task project models, that passes the subclass's NodeFilter, with each task's own subtree beneath
 * it. createTreeDataModel fills the first model and subscribes to each project. After that,
 * modelChanged turns workspace events (projects added or removed) and per-project events into
 * insertChild, changeChild and removeChild calls addressed by id paths. Three shared structures
 * support this: nodeIds, pathsById and childIdsByParent. Both entry points are synchronized on the
 * instance because they change that state.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.NodeFilter;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractTreeMADMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.imdb.DatabaseAccess;
import ln.imdb.PostDatabaseAccessRunner;
import ln.modeling.node.NodeID;

public abstract class AbstractIndividualTasksModelGenerator extends AbstractTreeMADMG<TreeDataModel> {

	/**
	 * Passed to AddableChildrenConfig.isAddable to decide whether an edit or insert of a non-task
	 * node is mirrored into a shown task's subtree.
	 */
	private final static List<NodeID> ADDABLE_NODE_IDS = List.of(NodeIDs.TEXT_DOCUMENT, NodeIDs.FILE);
	/**
	 * Id of the synthetic root; ROOT_ID_LIST is the path that addresses its direct children, the
	 * task rows.
	 */
	private final static long ROOT_ID = -1;
	private final static List<Long> ROOT_ID_LIST = Collections.singletonList(ROOT_ID);
	/**
	 * Result codes of classify; IGNORE matches no case in modelChanged's switch, so no tree update
	 * is sent.
	 */
	private final static byte CHANGE = 0;
	private final static byte INSERT = 1;
	private final static byte REMOVE = 2;
	private final static byte IGNORE = 3;

	/**
	 * Single class-level key that lets modelChanged tell workspace events apart from per-project
	 * events.
	 */
	private final static NotificationKey[] NOTIFICATION_KEYS = new NotificationKey[] { new ClassNotificationKey(Workspace.class.getName()) };
	/**
	 * A task's position here equals its index among the root's children, so each append pairs with
	 * insertChild at size()-1 and each removal with removeChild at the index read before forget.
	 */
	private List<Long> nodeIds = new ArrayList<>();
	/**
	 * Task id to the ids of every element from getPathToRoot; collectDescendants scans these to
	 * find tasks inside a removed folder.
	 */
	private Map<Long, List<Long>> pathsById = new HashMap<>();
	/**
	 * Node id to the path built by pathIds, which addresses the child list the node sits in;
	 * anyKnown checks it passes through a shown task before any update.
	 */
	private Map<Long, List<Long>> childIdsByParent = new HashMap<>();
	/**
	 * Keys of subscribed projects, so listen never registers twice and destroy can remove every
	 * registration.
	 */
	private Set<NotificationKey> modelKeys = new HashSet<>();

	public AbstractIndividualTasksModelGenerator(TaskUserIndividualDataModelGeneratorParameter dataModelGeneratorParameter) {
		this.dataModelGeneratorParameter = dataModelGeneratorParameter;
	}

	@Override
	public synchronized void modelChanged(ModelEvent event) {
		// Workspace events only add or drop whole projects and never fall through to the node
		// handling below.
		if (event.getNotificationKey().equals(NOTIFICATION_KEYS[0])) {
			if (event instanceof IdentifiableInsertEvent) {
				Identifiable inserted = ((IdentifiableInsertEvent) event).getInsertedChild();
				if (inserted instanceof TaskProjectModel) {
					TaskProjectModel model = (TaskProjectModel) inserted;
					listen(model);
					addModelNodes(model);
				}
			} else if ((event instanceof IdentifiableRemoveEvent) && ((IdentifiableRemoveEvent) event).getRemovedChildClass().equals(TaskProjectModel.class)) {
				// Listener removal is not done here but queued for the post-access runner.
				scheduleDeregister(((IdentifiableRemoveEvent) event).getRemovedChildOID());
			}
			return;
		}
		Class eventClass = eventClass(event);
		Long eventId = eventOid(event);
		if (TaskNode.class.isAssignableFrom(eventClass)) {
			// Read before forget or classify can shift nodeIds; -1 when the task is not shown.
			int oldIndex = nodeIds.indexOf(eventId);
			if (event instanceof IdentifiableRemoveEvent) {
				if (!nodeIds.contains(eventId)) {
					return;
				}
				forget(eventId);
				removeChild(ROOT_ID_LIST, oldIndex, event.getEventCallback());
			} else {
				TaskNode node = (TaskNode) eventNode(event);
				// classify has already updated nodeIds, so for INSERT nodeIds.size() - 1 is the
				// slot addNode just appended.
				switch (classify(node)) {
				case CHANGE:
					changeChild(ROOT_ID_LIST, oldIndex, node.createTreeDataNode(), event.getEventCallback());
					break;
				case INSERT:
					insertChild(ROOT_ID_LIST, nodeIds.size() - 1, node.createTreeDataNodeWithChildren(), event.getEventCallback());
					break;
				case REMOVE:
					removeChild(ROOT_ID_LIST, oldIndex, event.getEventCallback());
					break;
				}
			}
		} else if (eventClass.equals(TaskProjectFolder.class) && event instanceof IdentifiableInsertEvent) {
			// Collected into a set so a task reached twice is added once.
			Set<TaskNode> tasks = new HashSet<>();
			collectTasks((TaskProjectFolder) eventNode(event), tasks);
			for (TaskNode task : tasks) {
				addNode(task);
				insertChild(ROOT_ID_LIST, nodeIds.size() - 1, task.createTreeDataNodeWithChildren(), event.getEventCallback());
			}
		} else if (TaskProjectFolder.class.isAssignableFrom(eventClass) && event instanceof IdentifiableRemoveEvent) {
			// Each index is read before forget shifts the list, e.g. nodeIds [5, 7, 9] dropping 7
			// then 9: 7 at index 1 leaves [5, 9], then 9 is also at index 1.
			Set<Long> descendantIds = new HashSet<>();
			collectDescendants(eventId, descendantIds);
			for (Long id : descendantIds) {
				removeChild(ROOT_ID_LIST, nodeIds.indexOf(id), event.getEventCallback());
				forget(id);
			}
		} else if (event instanceof IdentifiableRemoveEvent) {
			// For other removals the removed node's own entry is the path of the list it sat in,
			// and the event gives its index there.
			List<Long> childIds = childIdsByParent.get(eventId);
			if (anyKnown(childIds)) {
				int index = ((IdentifiableRemoveEvent) event).getRemovedChildIndex();
				removeChild(childIds, index, event.getEventCallback());
				childIdsByParent.remove(eventId);
			}
		} else if (AddableChildrenConfig.isAddable(eventNode(event), ADDABLE_NODE_IDS)) {
			Node node = eventNode(event);
			if (event instanceof IdentifiableEditEvent) {
				List<Long> childIds = childIdsByParent.get(node.getObjectID());
				if (anyKnown(childIds)) {
					int index = ((IdentifiableEditEvent) event).getListIndex();
					changeChild(childIds, index, node.createTreeDataNode(), event.getEventCallback());
				}
			} else if (event instanceof IdentifiableInsertEvent) {
				// addFolder runs first so the inserted node's entry exists for the lookup; when no
				// shown task is on its path that entry is dropped again.
				addFolder(node);
				List<Long> childIds = childIdsByParent.get(node.getObjectID());
				if (anyKnown(childIds)) {
					int index = ((IdentifiableInsertEvent) event).getInsertedChildIndex();
					insertChild(childIds, index, node.createTreeDataNodeWithChildren(), event.getEventCallback());
				} else {
					childIdsByParent.remove(eventId);
				}
			}
		}
	}

	/**
	 * True when at least one id on the path is a shown task; null or empty paths give false.
	 */
	private boolean anyKnown(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return false;
		}
		for (long id : ids) {
			if (nodeIds.contains(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides which tasks are shown; consulted when building, in classify, collectTasks and
	 * addModelNodes.
	 */
	protected abstract NodeFilter getNodeFilter();

	@Override
	protected NotificationKey[] getNotificationKeys() {
		return NOTIFICATION_KEYS;
	}

	@Override
	protected synchronized TreeDataModel createTreeDataModel() {
		TreeDataNode treeDataNode = new TreeDataNode(ROOT_ID, (NameData) UIName.DE("Aufgaben"), null, URIPath.NIL);
		List<TaskProjectModel> taskProjectModels = ModelRoot.current().getWorkspaceManager().getAllTaskProjectModels();

		NodeFilter filter = getNodeFilter();
		// Subscribes before traversing, and appends each task to the root and to nodeIds in the
		// same order, which sets up the index invariant.
		for (TaskProjectModel model : taskProjectModels) {
			listen(model);
			Iterator traversal = model.getIterator(filter);
			while (traversal.hasNext()) {
				TaskNode task = (TaskNode) traversal.next();
				treeDataNode.addChild(task.createTreeDataNodeWithChildren());
				addNode(task);
			}
		}
		return new TreeDataModel(dataModelGeneratorParameter, treeDataNode);
	}

	/**
	 * Appends first, so the new task's index is nodeIds.size() - 1, then records its full path and
	 * registers each child subtree.
	 */
	private void addNode(TaskNode node) {
		nodeIds.add(node.getObjectID());
		Long oid = node.getObjectID();
		HierarchyElement[] path = node.getPathToRoot();
		List<Long> pathReleventIds = new ArrayList<>(path.length);
		for (HierarchyElement element : path) {
			pathReleventIds.add(element.getObjectID());
		}
		pathsById.put(oid, pathReleventIds);
		for (int i = 0; i < node.getChildCount(); i++) {
			addFolder(node.getChild(i));
		}
	}

	/**
	 * Post-order: descendants are registered first, then the node's own entry.
	 */
	private void addFolder(Node folder) {
		for (int i = 0; i < folder.getChildCount(); i++) {
			addFolder(folder.getChild(i));
		}
		childIdsByParent.put(folder.getObjectID(), pathIds(folder));
	}

	/**
	 * The Long argument makes nodeIds.remove remove by value, not by index.
	 */
	private void forget(Long oid) {
		pathsById.remove(oid);
		nodeIds.remove(oid);
	}

	/**
	 * Walks from the second-to-last path element backwards, stopping at the first TaskNode and
	 * prefixing ROOT_ID; e.g. path [A, T, F, X] with T a task gives [-1, T, F].
	 */
	private List<Long> pathIds(Node node) {
		HierarchyElement[] path = node.getPathToRoot();
		List<Long> pathReleventIds = new ArrayList<>();
		for (int i = path.length - 2; i >= 0; i--) {
			pathReleventIds.add(0, path[i].getObjectID());
			if (path[i] instanceof TaskNode) {
				pathReleventIds.add(0, ROOT_ID);
				break;
			}
		}
		return pathReleventIds;
	}
	
	/**
	 * Has side effects: INSERT already adds the task and REMOVE already forgets it, so callers
	 * must not repeat those steps.
	 */
	private byte classify(TaskNode node) {
		Long oid = node.getObjectID();
		if (!nodeIds.contains(oid) && getNodeFilter().isValid(node)) {
			addNode(node);
			return INSERT;
		}
		if (nodeIds.contains(oid) && !getNodeFilter().isValid(node)) {
			forget(node.getObjectID());
			return REMOVE;
		}
		if (nodeIds.contains(oid)) {
			return CHANGE;
		}
		return IGNORE;
	}

	@Override
	public void destroy() {
		for (NotificationKey key : modelKeys) {
			getNotificationHandler().removeModelListener(key, this);
		}
		modelKeys.clear();
		nodeIds.clear();
		pathsById.clear();
		super.destroy();
	}

	/**
	 * Subscribes to one project's object events unless an equal key is already held.
	 */
	private void listen(TaskProjectModel model) {
		ObjectNotificationKey key = new ObjectNotificationKey(model.getObjectID());
		if (!modelKeys.contains(key)) {
			modelKeys.add(key);
			getNotificationHandler().addModelListener(key, this);
		}
	}

	/**
	 * Skips tasks already shown, so a project reported twice does not duplicate rows; uses the
	 * shared NonBlockingEventCallback instead of an event callback.
	 */
	private void addModelNodes(TaskProjectModel model) {
		NonBlockingEventCallback callback = NonBlockingEventCallback.INSTANCE;
		Iterator traversal = model.getIterator(getNodeFilter());
		while (traversal.hasNext()) {
			TaskNode node = (TaskNode) traversal.next();
			TreeDataNode visual = node.createTreeDataNodeWithChildren();
			if (!nodeIds.contains(node.getObjectID())) {
				addNode(node);
				insertChild(ROOT_ID_LIST, nodeIds.size() - 1, visual, callback);
			}
		}
	}

	/**
	 * Inverse of listen; does nothing when the project was not subscribed.
	 */
	private void unlisten(long projectId) {
		ObjectNotificationKey key = new ObjectNotificationKey(projectId);
		if (modelKeys.contains(key)) {
			modelKeys.remove(key);
			getNotificationHandler().removeModelListener(key, this);
		}
	}

	/**
	 * Remove events carry only the removed child's class and id, not the object; any other event
	 * type throws ClassCastException.
	 */
	private Class eventClass(ModelEvent event) {
		if (event instanceof IdentifiableEditEvent) {
			return ((IdentifiableEditEvent) event).getIdentifiable().getClass();
		} else if (event instanceof IdentifiableInsertEvent) {
			return ((IdentifiableInsertEvent) event).getInsertedChild().getClass();
		} else if (event instanceof IdentifiableRemoveEvent) {
			return ((IdentifiableRemoveEvent) event).getRemovedChildClass();
		}
		throw new ClassCastException(event.getClass().getName());
	}

	private long eventOid(ModelEvent event) {
		if (event instanceof IdentifiableEditEvent) {
			return ((IdentifiableEditEvent) event).getIdentifiable().getObjectID();
		} else if (event instanceof IdentifiableInsertEvent) {
			return ((IdentifiableInsertEvent) event).getInsertedChild().getObjectID();
		} else if (event instanceof IdentifiableRemoveEvent) {
			return ((IdentifiableRemoveEvent) event).getRemovedChildOID();
		}
		throw new ClassCastException(event.getClass().getName());
	}

	/**
	 * Only edit and insert events carry the object; modelChanged calls this only after remove
	 * events are ruled out.
	 */
	private Node eventNode(ModelEvent event) {
		if (event instanceof IdentifiableEditEvent) {
			return (Node) ((IdentifiableEditEvent) event).getIdentifiable();
		} else if (event instanceof IdentifiableInsertEvent) {
			return (Node) ((IdentifiableInsertEvent) event).getInsertedChild();
		}
		throw new ClassCastException(event.getClass().getName());
	}

	/**
	 * Recurses into subfolders and keeps non-folder children that pass the filter, casting them to
	 * TaskNode.
	 */
	private void collectTasks(TaskProjectFolder folder, Set<TaskNode> results) {
		for (int i = 0; i < folder.getChildCount(); i++) {
			Node child = folder.getChild(i);
			if (child instanceof TaskProjectFolder) {
				collectTasks((TaskProjectFolder) child, results);
			} else if (getNodeFilter().isValid(child)) {
				results.add((TaskNode) child);
			}
		}
	}

	/**
	 * Scans every tracked task's full path and keeps the task when the folder id appears anywhere
	 * on it.
	 */
	private void collectDescendants(long folderId, Set<Long> results) {
		for (Map.Entry<Long, List<Long>> entry : pathsById.entrySet()) {
			for (long id : entry.getValue()) {
				if (id == folderId) {
					results.add(entry.getKey());
					break;
				}
			}
		}
	}

	/**
	 * One runner per DatabaseAccess under a fixed key, so every project removed during the same
	 * access is queued into the same runner.
	 */
	private void scheduleDeregister(long oid) {
		DatabaseAccess access = DatabaseAccess.current();
		String key = "TasksModelGeneratorDeregisterRunner";
		DeregisterRunner runner = (DeregisterRunner) access.getPostDatabaseAccessRunner(key);
		if (runner == null) {
			runner = new DeregisterRunner();
			access.addPostDatabaseAccessRunner(key, runner);
		}
		runner.add(oid);
	}

	/**
	 * Collects project ids and unsubscribes each when the database access runs its post-access
	 * runners.
	 */
	private class DeregisterRunner implements PostDatabaseAccessRunner {

		private final Set<Long> oids = new HashSet<>();

		@Override
		public void run() {
			for (Long oid : oids) {
				unlisten(oid);
			}
		}

		void add(long oid) {
			oids.add(oid);
		}
	}
}
