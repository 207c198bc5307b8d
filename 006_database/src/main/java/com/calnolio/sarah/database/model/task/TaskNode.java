/*
 * Models a persisted task node with a priority, a maturity (due) day range, a state byte, assigned
 * users and groups, watchers, work logs, milestones, a description document and an optional
 * attached Taskable. Each field is read and written through getField/setField, which go through
 * the transaction's change manager at the field's own index plus 10, because indexes 0 to 9 belong
 * to the superclass. Client edits arrive as one TaskNodeUpdateContainer in update, which applies
 * each part that is set, reports old and new values to a TaskNodeUpdateListenerManager and then
 * creates a change event. Milestone due days are clamped into the maturity range whenever the
 * range is set, and the nested Log and LogUser classes hold the work log entries and their users,
 * with XML export and import for the whole structure.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.changeevent.database.model.ChangeEventContextProvider;
import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.identifiable.database.model.listener.PersistentPropertyChangeListener;
import com.calnolio.identifiable.database.model.listener.PropertyChangeEvent;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.taskNodeMailUpdate.TaskNodeMailUpdateListener;
import com.calnolio.sarah.database.model.tree.FileNode2;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.TreesHierarchyXMLSupport;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.datamodel.task.TaskLogContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskType;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.user.database.model.LNConsultantUserLegacy;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.Month;
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.uri.URIPath;
import ln.base_encode.Encodings;
import ln.base_util.ArrayUtil;
import ln.base_util.Util;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.eclipse.collections.impl.factory.Sets;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the milestone type held in the milestone set. Subclasses can change behaviour through the
 * protected hooks createTaskMilestone, getMainTaskNodeDPSectionClassName,
 * handleUserNotFoundException and addImportFinalizer. Every getter and setter below works on the
 * transaction returned by Transaction.current(), so it must run inside a transaction.
 */
public class TaskNode<T extends TaskMilestone> extends Node implements PersistentListenerSubject, PersistentListener, PersistentPropertyChangeListener, KillingVetoer, Chapter, DefaultObjectGraphMember {

    /**
     * Passed to handleUserNotFoundException so that an override can tell whether an assignee
     * reference or a watcher reference failed to resolve during XML import.
     */
    protected enum UserType {
        ASSIGNEE, WATCHER
    }

	/**
	 * Priority of this task
	 */
	private byte priority;

	// A NIL day range means no due day set.
	@NotNull
    private DateInterval maturityDayRange;

	/**
	 * State of this task
	 */
	private byte state;

	/**
	 * Assigned users
	 */
	private PersistentList<PermissionHolder> assignedUsersAndGroups;

	/**
	 * Users watching this task
	 */
	private PersistentList<PermissionHolder> watcherList;

	/**
	 * Logs
	 */
	private PersistentList<Log> logList;

	/**
	 * Milestones
	 */
	private PersistentSet<T> milestones;

	/**
	 * Container for the description media document.
	 */
	private PersistentMediaDocument descriptionMediaDocument;

	/**
	 * Last assigned log ID.
	 */
	private int lastLogID;

	/**
	 * Last assigned milestone ID, used to give duplicate milestones new IDs.
	 */
	private int lastMilestoneID;

	/**
	 * The model element this task node is attached to.
	 */
	private Taskable taskable;

	/*
	 * Attribute Indexes
	 */
    private static int PRIORITY_INDEX = 0;
    /**
     * Each *_INDEX is the field's position among this class's own fields. getField and setField
     * add 10 to it, and the generated _ln_ methods at the end of the class map index minus 10 back
     * to the same order. A new field therefore needs a matching constant, a case in each _ln_
     * switch and a raised _ln_getFieldCount.
     */
    private static int MATURITY_DAY_RANGE_INDEX = 1;
    private static int STATE_INDEX = 2;
    private static int ASSIGNED_USERS_INDEX = 3;
    private static int WATCHERS_INDEX = 4;
    private static int LOGS_INDEX = 5;
    private static int MILESTONES_INDEX = 6;
    private static int DESCRIPTION_INDEX = 7;
    private static int LAST_LOG_ID_INDEX = 8;
    private static int LAST_MILESTONE_ID_INDEX = 9;
    private static int TASKABLE_INDEX = 10;
    private static int SPARE_INDEX = 11;

	/**
	 * Sends the mail updates for the given node if it is a TaskNode, otherwise
	 * for all of its sub nodes.
	 */
	static void sendMailUpdates(final Node subnode) {
		// A TaskNode is handled by itself and its own children are not visited. Any other node
		// passes the call on to each of its children, so every task in the subtree is reached, but
		// only the topmost task on each path.
		if (subnode instanceof TaskNode) {
			final TaskNode<?> taskNode = (TaskNode<?>) subnode;

			// The listener gets the task's current description and is told done with the current
			// state, in the argument position where update passes the state from before its
			// changes.
			new TaskNodeMailUpdateListener(true, taskNode.getMediaDocument()).done(taskNode, taskNode.getState());
		} else {
			for (int i = 0; i < subnode.getChildCount(); ++i) {
				sendMailUpdates(subnode.getChild(i));
			}
		}

	}

	/**
	 * New tasks start in state 0, which getStateSymbol labels as open.
	 */
	public TaskNode() {
		this((byte) 0);
	}

	/**
	 * Sets the defaults: a NIL range (no due day), empty assignee, watcher and log lists, an empty
	 * milestone set, the given state and both ID counters at 0. Priority, description and taskable
	 * are not set by this constructor.
	 */
	protected TaskNode(byte initialState) {
		super();

        Transaction transaction = Transaction.current();
		setField(DateInterval.NIL, MATURITY_DAY_RANGE_INDEX, transaction);
		setField(new PersistentArrayList<PermissionHolder>(), ASSIGNED_USERS_INDEX, transaction);
		setField(new PersistentArrayList<PermissionHolder>(), WATCHERS_INDEX, transaction);
		setField(new PersistentArrayList<Log>(), LOGS_INDEX, transaction);
        setField(new PersistentHashSet<T>(), MILESTONES_INDEX, transaction);
        setField(initialState, STATE_INDEX, transaction);
        setField(0, LAST_LOG_ID_INDEX, transaction);
        setField(0, LAST_MILESTONE_ID_INDEX, transaction);
	}

	/**
	 * Restores a task from its XML element. The collections are created empty first because
	 * readFromXML adds the restored users, logs and milestones into them, and the NIL range set
	 * here is what readFromXML tests before it falls back to the dueDate value.
	 */
	public TaskNode(LNElement node) {
		super(node);

        Transaction transaction = Transaction.current();
        setField(DateInterval.NIL, MATURITY_DAY_RANGE_INDEX, transaction);
        setField(new PersistentArrayList<PermissionHolder>(), ASSIGNED_USERS_INDEX, transaction);
        setField(new PersistentArrayList<PermissionHolder>(), WATCHERS_INDEX, transaction);
        setField(new PersistentArrayList<Log>(), LOGS_INDEX, transaction);
        setField(new PersistentHashSet<T>(), MILESTONES_INDEX, transaction);

		readFromXML(node);
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.TASK;
	}

	/**
	 * Converts the stored PersistentMediaDocument into a MediaDocument for callers; the persistent
	 * form stays in the field.
	 */
	public MediaDocument getMediaDocument() {
        Transaction transaction = Transaction.current();
        return PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction));
	}

	/*
	 * GETTER
	 */

	protected byte getPriority() {
        Transaction transaction = Transaction.current();
        // Unboxes the stored Byte. getPrioSymbol shows 0 as high and 2 as low priority, while
        // update treats -1 from the client as no change.
        return (Byte) getField(PRIORITY_INDEX, transaction);
	}

	/**
	 * The constructors start this at DateInterval.NIL, which stands for no due day, so callers
	 * test isNIL rather than null.
	 */
	@NotNull
    public DateInterval getMaturityDayRange() {
        Transaction transaction = Transaction.current();
        return (DateInterval) getField(MATURITY_DAY_RANGE_INDEX, transaction);
	}

	/**
	 * True when the user is listed directly or is a transitive active member of a listed group;
	 * the check is done by containsUser.
	 */
	public boolean isUserAssigned(User user) {
        Transaction transaction = Transaction.current();
        return containsUser((PersistentList<PermissionHolder>) getField(ASSIGNED_USERS_INDEX, transaction), user);
	}

	/**
	 * Same check as isUserAssigned, against the watcher list.
	 */
	public boolean isUserWatching(User user) {
        Transaction transaction = Transaction.current();
        return containsUser((PersistentList<PermissionHolder>) getField(WATCHERS_INDEX, transaction), user);
	}

	/**
	 * Wraps the stored byte in a new TaskState on each call. getStateSymbol labels 0 open, 1
	 * running and 2 done.
	 */
	public TaskState getState() {
        Transaction transaction = Transaction.current();
        return new TaskState((Byte) getField(STATE_INDEX, transaction));
	}

	/**
	 * Entries may be single users or user groups. update changes this list only through
	 * setAssignedUsers, and containsUser expands groups when a user is looked up.
	 */
	public List<PermissionHolder> getAssignedUsersAndGroups() {
        Transaction transaction = Transaction.current();
        return CollectionUtil.unmodifiableList((PersistentList) getField(ASSIGNED_USERS_INDEX, transaction));
	}

	public List<PermissionHolder> getWatcherList() {
        Transaction transaction = Transaction.current();
        return CollectionUtil.unmodifiableList((PersistentList) getField(WATCHERS_INDEX, transaction));
	}

	private List<Log> getLogList() {
        Transaction transaction = Transaction.current();
        return CollectionUtil.unmodifiableList((PersistentList) getField(LOGS_INDEX, transaction));
	}

	/**
	 * Callers that compare before and after, such as update, copy this set first, because
	 * milestone changes clear and refill the underlying persistent set.
	 */
	public Set<T> getMilestones() {
        Transaction transaction = Transaction.current();
        return CollectionUtil.unmodifiableSet((PersistentSet) getField(MILESTONES_INDEX, transaction));
	}

	/**
	 * Asks the parent folder to add its path into the new list. A parent of any other type, or no
	 * parent at all, raises IllegalStateException.
	 */
	@NotNull
	public List<NavigationPoint> getNavigationPointPath() {
        List<NavigationPoint> path = new ArrayList<NavigationPoint>();
        Node parent = getParent();
        if (parent instanceof TaskProjectFolder) {
            ((TaskProjectFolder) parent).addNavigationPointPath(path);
        } else {
            throw new IllegalStateException("snh: parent is not TaskProjectFolder: " + parent);
        }

		return path;
	}

	/**
	 * Classifies the task by what it is attached to: nothing gives a general task, a FileNode2
	 * gives a file object task, and any other Taskable gives a single-tab task when it offers no
	 * extra section class names (null or an empty array) and a multi-tab task otherwise.
	 */
	public TaskType getTaskType() {
        Transaction transaction = Transaction.current();
        if (getField(TASKABLE_INDEX, transaction) == null) {
			return TaskType.TASK_TYPE_GENERAL;
		}

        if (getField(TASKABLE_INDEX, transaction) instanceof FileNode2) {
			return TaskType.TASK_TYPE_FILE_OBJECT;
		}

        return ((Taskable) getField(TASKABLE_INDEX, transaction)).getDPSectionJavaClassNamesForTaskView() == null || ((Taskable) getField(TASKABLE_INDEX, transaction)).getDPSectionJavaClassNamesForTaskView().length == 0
				? TaskType.TASK_TYPE_SINGLE_TAB_DEFAULT_OBJECT : TaskType.TASK_TYPE_MULTI_TAB_DEFAULT_OBJECT;
	}

	public Taskable getTaskable() {
        Transaction transaction = Transaction.current();
        return (Taskable) getField(TASKABLE_INDEX, transaction);
	}

	/**
	 * Highest log ID handed out so far; createLog adds one to it for each new log.
	 */
	private int getLastLogID() {
        Transaction transaction = Transaction.current();
        return (Integer) getField(LAST_LOG_ID_INDEX, transaction);
	}

	/**
	 * Red for overdue, gray for state 2 (done), blue otherwise. isOverdue returns false for a done
	 * task, so the red and gray cases never overlap.
	 */
	@Override
	public int getRowFormatID() {
        Transaction transaction = Transaction.current();
		if (isOverdue()) {
			return Resources.FORMAT_CONTENT_RED;
		}
        if ((Byte) getField(STATE_INDEX, transaction) == 2) {
			return Resources.FORMAT_CONTENT_GRAY;
		}
		return Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * Builds one symbol from up to three parts in this order: the taskable's origin symbol if one
	 * is attached, the overdue or state symbol, and the priority symbol unless it is NIL. Example:
	 * no taskable and priority 1 leave only the display symbol, which is returned directly without
	 * building a multi symbol.
	 */
	@Override
	@NotNull
	public Symbol getSymbol() {
        Transaction transaction = Transaction.current();
		final List<Symbol> symbols = new FastList<Symbol>(3);
        if (getField(TASKABLE_INDEX, transaction) != null) {
			symbols.add(((Taskable) getField(TASKABLE_INDEX, transaction)).getOriginSymbol());
		}

		symbols.add(getDisplaySymbol());
		final Symbol prioSymbole = getPrioSymbol();
		if (!prioSymbole.isNIL()) {
			symbols.add(prioSymbole);
		}
		if (symbols.size() == 1) {
			return symbols.get(0);
		}
		// Copies the list into the array that Symbol.createMultiSymbol takes, keeping the order
		// built above.
		final Symbol ss[] = new Symbol[symbols.size()];
		for (int i = 0; i < symbols.size(); ++i) {
			ss[i] = symbols.get(i);
		}
		return Symbol.createMultiSymbol(ss);
	}

	/**
	 * Returns null when no taskable is attached. If the taskable cannot build its point, the
	 * NavigationException's own navigation point is returned in its place.
	 */
	private NavigationPoint getTaskableNavigationPoint() {
        Transaction transaction = Transaction.current();
		if (getField(TASKABLE_INDEX, transaction) == null) {
			return null;
		}

		try {
		    return ((Taskable) getField(TASKABLE_INDEX, transaction)).createNavigationPoint();
		} catch (NavigationException e) {
		    return e.getNavigationPoint();
		}
	}

	/**
	 * Prefixes the task name with each ancestor's name, nearest first. For a parent P below a root
	 * R the loop first builds "P -> task" and then "R -> P -> task".
	 */
	@Override
	public InternalNavigationPoint createNavigationPoint() throws NavigationException {
		// Name data chain
		NameData nameData = getNameData();
		for (Node node = getParent(); node != null; node = node.getParent()) {
			nameData = (NameData) UIName.nameGlobal("%1 -> %2").param("%1", node.getNameData()).param("%2", nameData).build();
		}

		// The superclass builds the point; only its symbol and its name are replaced here.
		final InternalNavigationPoint result = super.createNavigationPoint();
		result.setSymbol(getSymbol());
		result.setName(nameData);

		return result;
	}

	/**
	 * inform the taskable that the model was edited
	 */
	void scheduleTaskableEdit() {
        Transaction transaction = Transaction.current();
        // Nothing happens without a taskable. setName, setState and doKill call this after their
        // own changes.
        if (getField(TASKABLE_INDEX, transaction) != null) {
            ((Taskable) getField(TASKABLE_INDEX, transaction)).scheduleModelEditEvent();
		}
	}

	/**
	 * Copies the task under the same parent with createCopy(parent, context), optionally resets
	 * the copy to state 0, and then shifts the copy's range and milestone days. Offset type 4
	 * makes computeShiftedRange return NIL, so shiftMaturityDayRange leaves the copied dates as
	 * they were.
	 */
	public TaskNode createCopy(boolean withResetState, byte offsetType, int offset) {
        Transaction transaction = Transaction.current();
		final TaskNode result = (TaskNode) createCopy(getParent(), new CopyContext(getParent()));
		if (withResetState) {
            // Written with setField on the copy rather than through setState, so the copy's
            // milestones are not marked finished and no edit events are scheduled for this reset.
            result.setField((byte) 0, STATE_INDEX, transaction);
		}
		result.shiftMaturityDayRange(offsetType, offset);
		return result;
	}

	/**
	 * Puts the attached taskable into the veto set. setTaskable calls fireVetoerModified after it
	 * changes this field.
	 */
	public void fillKillingVetos(KillingVetoableSet killingVetos) {
        Transaction transaction = Transaction.current();
		killingVetos.add((Taskable) getField(TASKABLE_INDEX, transaction));
	}

	/**
	 * Registers as listener subjects every holder in the watcher and assigned lists and, through
	 * Log.register, each log's creation and last change user when that user is still held.
	 */
	public void register(ListenerRegistrationHelper helper) {
        Transaction transaction = Transaction.current();
		// handle watchers
		helper.registerAll((PersistentList) getField(WATCHERS_INDEX, transaction));

		// handle assigned users
		helper.registerAll((PersistentList) getField(ASSIGNED_USERS_INDEX, transaction));

		// handle log creation/last change users
		for (Log log : (PersistentList<Log>) getField(LOGS_INDEX, transaction)) {
			log.register(helper);
		}
	}

	/**
	 * A killed permission holder is removed from both lists, but only removal from the assigned
	 * list counts as a change. A killed User also has its references in each log turned into a
	 * stored name. Example: a killed watcher who was not assigned is removed without any model
	 * edit event.
	 */
	public void subjectKilled(PersistentListenerSubject subject) {
        Transaction transaction = Transaction.current();
		boolean changed = false;
		if (subject instanceof PermissionHolder) {
            changed = ((PersistentList<PermissionHolder>) getField(ASSIGNED_USERS_INDEX, transaction)).remove(subject);
            ((PersistentList<PermissionHolder>) getField(WATCHERS_INDEX, transaction)).remove(subject);
		}
		if (subject instanceof User) {
			for (Log log : (PersistentList<Log>) getField(LOGS_INDEX, transaction)) {
				log.subjectKilled((User) subject);
			}
		}
		if (changed) {
			scheduleModelEditEvent();
		}
	}

    /**
     * Reacts only when a UserGroup reports that its transitive active users changed; every other
     * origin and property name returns at once.
     */
    public void propertyChange(PersistentNotificationKey origin, PropertyChangeEvent event) {
        if (!(origin instanceof UserGroup)) {
            return;
        }

        if (!event.getPropertyName().equals(UserGroup.PROPERTY_TRANSITIVE_ACTIVE_USERS_CHANGED)) {
            return;
        }

        // The members of a user group in this TaskNode have changed: notify with the group replaced by its old users
        @SuppressWarnings("unchecked")
        Set<User> oldUsers = (Set<User>) event.getOldValue();
        replaceGroupWithUsers(oldUsers, (UserGroup) origin);
    }

    /**
     * Returns whether the name changed. In compatibility mode the taskable is told of the edit
     * even when the name stayed the same.
     */
    @Override
	public boolean setName(@NotNull NameData name, boolean compatiblityMode) {
		boolean ret = super.setName(name, compatiblityMode);
		// Inform the taskable if the name was changed or in compatibility mode.
		if (ret || compatiblityMode) {
			scheduleTaskableEdit();
		}

		return ret;
	}

	/*
	 * Update from container
	 */
	public void update(TaskNodeUpdateContainer container) {
		// Applies the parts the container carries in a fixed order: name, priority, maturity range
		// and offset, state, assignees, watchers, description, logs, milestones, milestones to
		// finish, taskable. The manager gets old and new values along the way and is told done at
		// the end, after which a change event is created.
		final TaskNodeUpdateListenerManager<T> manager = new TaskNodeUpdateListenerManager<>(container.isNewCreated(), container.getStateChangeDescription(), container.isTaskableChanged(), container.isBookingsCreated(), container.getErrorOnExcelBookingMessage());
		// Copied now because later steps clear and refill the milestone set, and milestonesChanged
		// needs the contents from before any of them.
		final Set<T> oldMilestones = new UnifiedSet<T>(getMilestones());

		// A NIL name in the container means the name is left alone.
		if (!container.getName().isNIL()) {
			manager.nameChanged(getNameData(), container.getName());
			setName(container.getName());
		}
		// -1 in the container marks an unchanged priority.
		if (container.getPriority() != -1) {
			manager.priorityChanged(getPriority(), container.getPriority());
			setPriority(container.getPriority());
		}

		DateInterval oldMaturity = getMaturityDayRange();

		// A NIL range is applied only when isNoMaturityDayRange is set; it clears the due day and,
		// through setMaturityDayRange, removes every milestone.
		if (!container.getMaturityDayRange().isNIL() || container.isNoMaturityDayRange()) {
			setMaturityDayRange(container.getMaturityDayRange());
		}
		// The offset runs after any new range, so it shifts the range just set together with each
		// milestone's due day.
		if (container.getOffset() != null) {
			shiftMaturityDayRange(container.getOffset().getType(), container.getOffset().getOffset());
		}

		// Reported on every update, with the range from before the range and offset steps, even
		// when nothing changed.
		manager.maturityDayRangeChanged(oldMaturity, getMaturityDayRange());

		TaskState oldState = getState();
		TaskState newState = container.getState();
		// A null or equal state is skipped. Moving to done through setState marks every milestone
		// finished and gives a task without range today as its range, before the milestone steps
		// below run.
		if (newState != null && !newState.equals(oldState)) {
			manager.stateChanged(oldState, newState);
			setState(newState);
		}
		// Null leaves the assignees alone, while an empty list removes them all. The snapshot
		// taken first is compared by the manager with the list afterwards.
		if (container.getAssignedUsers() != null) {
			List<PermissionHolder> listObjBefore = new ArrayList<PermissionHolder>(getAssignedUsersAndGroups());
			setAssignedUsers(container.getAssignedUsers());
			manager.assignedUsersChanged(listObjBefore, getAssignedUsersAndGroups());
		}
		// Null leaves the watchers alone; otherwise the same snapshot and compare steps as for the
		// assignees.
		if (container.getWatchers() != null) {
			List<PermissionHolder> listObjBefore = new ArrayList<PermissionHolder>(getWatcherList());
			setWatchers(container.getWatchers());
			manager.watchersChanged(listObjBefore, getWatcherList());
		}
		// Null leaves the description alone; the manager sees the old document before
		// setDescription2 replaces it.
		if (container.getDescription() != null) {
			manager.descriptionChanged(getMediaDocument(), container.getDescription());
			setDescription2(container.getDescription());
		}
		// Null leaves the logs alone. Otherwise the list is the full set of logs, and updateLogs
		// removes each log whose ID is missing from it.
		if (container.getLogs() != null) {
			manager.logListChanged(getLogList(), container.getLogs());
			updateLogs(container.getLogs());
		}
		// An empty milestone set is applied only when isShouldUpdateOnEmptyMilestones is set, so a
		// container that carries no milestones does not remove existing ones.
		if (container.getMilestones() != null && (!container.getMilestones().isEmpty() || container.isShouldUpdateOnEmptyMilestones())) {
			updateMilestones(container.getMilestones());
		}
		// Finishes each milestone due on that day and may move an open task to running.
		if (!container.getMilestonesToFinishedAtDay().isNIL()) {
			finishMilestonesDueOn(container.getMilestonesToFinishedAtDay());
		}

		// Compares the snapshot from the start with the set after all range, state and milestone
		// steps.
		manager.milestonesChanged(oldMilestones, getMilestones());

		// The new taskable is looked up by the OID in the container's view and attached through
		// setTaskable, which also tells it about this node.
		if (container.getTaskable() != null) {
			Identifiable newTaskable = IdentifiableManager.current().getIdentifiableThrowRuntimeException(
			        container.getTaskable().getObjectID());
			setTaskable(newTaskable);
		}

		// Passes the state from before the update so the listeners see the transition.
		manager.done(this, oldState);

        // Taken before the event is created; the provider below falls back to this value when the
        // node no longer belongs to a tree.
        final long contextOID = getChangeEventContextOID();
        ChangeEventService.get().create(this, new ChangeEventContextProvider() {
            @Override
            public long getChangeEventContextOID() {
                // without a tree, the context taken before creating the event is used
                if (getTree() != null) {
                    return TaskNode.this.getChangeEventContextOID();
                }
                return contextOID;
            }
        }, 1007, new ChangeEventParameter[0]);
	}

	/**
	 * Raises the log counter first and gives the new log that value, so each created log gets the
	 * next ID. Example: with lastLogID 4 the log gets ID 5, and appendLog's max keeps the counter
	 * at 5. The log is stamped with the current user, today and the current time of day.
	 */
	Log createLog(MediaDocument description) {
        Transaction transaction = Transaction.current();
        setField((Integer) getField(LAST_LOG_ID_INDEX, transaction) + 1, LAST_LOG_ID_INDEX, transaction);

		final Log log = new Log(UserModel.currentUser(), Date.today(), DateTime.now().getTimeOfDay(), description, (Integer) getField(LAST_LOG_ID_INDEX, transaction), getObjectID());
		appendLog(log);
		return log;
	}

	/*
	 * Name (non-localized)
	 */
	public NameData getName(UITranslationService translationService) {
		return getNameData();
	}

	/**
	 * Maps the state byte to its symbol; any value other than 0, 1 or 2 throws
	 * IllegalArgumentException.
	 */
	public Symbol getStateSymbol() {
        Transaction transaction = Transaction.current();
		switch ((Byte) getField(STATE_INDEX, transaction)) {
		case 0: // OPEN
			return Symbol.TASK_OPEN_16;
		case 1: // RUNNING
			return Symbol.TASK_IN_PROGRESS_16;
		case 2: // DONE
			return Symbol.TASK_CLOSED_16;
		}
		throw new IllegalArgumentException("Illegal State: " + getField(STATE_INDEX, transaction));
	}

	/**
	 * Adds the task's values to the superclass's panel map under fixed keys, with users, logs and
	 * milestones converted to views and containers. Milestones go into a TreeSet, so they arrive
	 * in TaskMilestoneContainer's natural order.
	 */
	@Override
	@NotNull
	public Map<String, Object> getPanelData() {
		final Map<String, Object> result = super.getPanelData();
		result.put("name", getNameData());
		result.put("KEY_priority", getPriority());
		result.put("KEY_maturityDayRange", getMaturityDayRange());
		result.put("KEY_state", getState());
		result.put("KEY_taskType", getTaskType());
		result.put("KEY_description", getMediaDocument());
		result.put("KEY_navigationPath", getNavigationPointPath());
		result.put("KEY_lastLogID", getLastLogID());
		result.put("KEY_taskableNavigation", getTaskableNavigationPoint());
		result.put("KEY_assignedUserList", getAssignedUserViews());
		result.put("KEY_watcherList", getWatcherViews());
		result.put("KEY_workLogList", getLogContainers());
		result.put("KEY_mileStoneSet", getMilestoneContainers());
		return result;
	}

	/**
	 * Write access is granted when the superclass grants it or the current user is assigned,
	 * either directly or as a transitive member of an assigned group.
	 */
	@Override
	public boolean objectAllowsWriteAccess() {
		if (!super.objectAllowsWriteAccess() && !isUserAssigned(UserModel.currentUser())) {
			return false;
		}
		return true;
	}

	/**
	 * Factory used during XML restore. Subclasses with their own milestone type override it,
	 * because this version builds a plain TaskMilestone and casts it to T.
	 */
	protected T createTaskMilestone(final LNElement node) {
		return (T) new TaskMilestone(node);
	}

	/**
	 * Factory used by updateMilestones with the ID chosen there.
	 */
	protected <S extends TaskMilestoneContainer> TaskMilestone createTaskMilestone(final S container, final int id) {
		return new TaskMilestone(container, id);
	}

	/**
	 * Requires the node to belong to a tree; the name of that tree is used as the project name.
	 */
	protected String getProjectName() {
		final Tree tree = getTree();
		assert tree != null;
		return tree.getNameAsString();
	}

	/**
	 * Runs the superclass kill first, then notifies the mail listener of the kill and the taskable
	 * of the edit, and finally stores whatever PersistentMediaDocument.delete returns in place of
	 * the description.
	 */
	@Override
	protected void doKill(Set<OptionalStructureChangeHint> structureChangeHints) {
        Transaction transaction = Transaction.current();
		super.doKill(structureChangeHints);

		TaskNodeMailUpdateListener.taskNodeKilled(this);
		scheduleTaskableEdit();

		setField(PersistentMediaDocument.delete((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction)), DESCRIPTION_INDEX, transaction);
	}

	/**
	 * Linear search by ID. It returns null when no milestone has the ID, which updateMilestones
	 * treats as a milestone that was not finished before.
	 */
	protected TaskMilestone getMilestoneByID(int id) {
        Transaction transaction = Transaction.current();
		for (TaskMilestone milestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			if (milestone.getId() == id) {
				return milestone;
			}
		}
		return null;
	}

	/**
	 * Only text documents and files can be added below a task.
	 */
	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		return AddableChildrenConfig.of(NodeIDs.TEXT_DOCUMENT, NodeIDs.FILE);
	}

	/**
	 * Fills a newly created copy from this node inside the current transaction. Scalars are copied
	 * as they are, the description is copied under the copy's OID, assignees and watchers are
	 * appended to the copy's initially empty lists, milestones and logs are copied one by one, and
	 * both counters are carried over so IDs handed out later in the copy do not repeat copied
	 * ones.
	 */
	@Override
	protected void configureNode(@NotNull CopyContext context, @NotNull Node resultNodeToConfigure) {
        Transaction transaction = Transaction.current();
		// all fields
		TaskNode resultNode = (TaskNode) resultNodeToConfigure;
        resultNode.setField(getField(PRIORITY_INDEX, transaction), PRIORITY_INDEX, transaction);

		resultNode.setField(getField(MATURITY_DAY_RANGE_INDEX, transaction), MATURITY_DAY_RANGE_INDEX, transaction);

        resultNode.setField(getField(STATE_INDEX, transaction), STATE_INDEX, transaction);
        // The copy's own OID is passed, as copyLogs does for the log descriptions.
        resultNode.setField(PersistentMediaDocument.createCopy((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), resultNode.getObjectID()), DESCRIPTION_INDEX, transaction);
        ((PersistentList) resultNode.getField(ASSIGNED_USERS_INDEX, transaction)).addAll((PersistentList) getField(ASSIGNED_USERS_INDEX, transaction));
        ((PersistentList) resultNode.getField(WATCHERS_INDEX, transaction)).addAll((PersistentList) getField(WATCHERS_INDEX, transaction));
		copyMilestones(resultNode);
        resultNode.setField(getField(LAST_LOG_ID_INDEX, transaction), LAST_LOG_ID_INDEX, transaction);
        resultNode.setField(getField(LAST_MILESTONE_ID_INDEX, transaction), LAST_MILESTONE_ID_INDEX, transaction);
		copyLogs(resultNode);

		// set taskable
        resultNode.setTaskable((Taskable) getField(TASKABLE_INDEX, transaction));
	}

	/**
	 * Adds a view of each assignee, each watcher and each milestone container to the base tree
	 * data node, plus the taskable's view when one is attached. Assignee views are built with
	 * URIPath.NIL, watcher views with the path from IdentifiableUtil.
	 */
	@Override
	protected TreeDataNode doCreateTreeDataNode() {
        Transaction transaction = Transaction.current();
		final TaskTreeDataNode taskTreeDataNode = createTaskTreeDataNode();

		for (Identifiable identif : (PersistentList<Identifiable>) getField(ASSIGNED_USERS_INDEX, transaction)) {
			taskTreeDataNode.addAssignedUser(
					new IdentifiableView(identif.getObjectID(), identif.getNameData(), identif.getClass().toString(), URIPath.NIL));
		}
		for (Identifiable identif : (PersistentList<Identifiable>) getField(WATCHERS_INDEX, transaction)) {
			taskTreeDataNode.addWatcher(
					new IdentifiableView(identif.getObjectID(), identif.getNameData(), identif.getClass().toString(),
							IdentifiableUtil.getURIPath(identif)));
		}

		for (TaskMilestone tms : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			taskTreeDataNode.addMilestone(tms.createContainer());
		}
        if (getField(TASKABLE_INDEX, transaction) != null) {
            taskTreeDataNode.setTaskable(((Taskable) getField(TASKABLE_INDEX, transaction)).createIdentifiableView());
		}
		return taskTreeDataNode;
	}

	/**
	 * Builds the base data node from OID, name, class name, priority, project name, tree OID,
	 * range, state and URI path; requires the node to belong to a tree.
	 */
	protected TaskTreeDataNode createTaskTreeDataNode() {
        Transaction transaction = Transaction.current();
		final Tree tree = getTree();
		assert tree != null;
        return new TaskTreeDataNode(getObjectID(), getNameData(), getClass().getName(), (Byte) getField(PRIORITY_INDEX, transaction), getProjectName(),
                tree.getObjectID(), getMaturityDayRange(), new TaskState((Byte) getField(STATE_INDEX, transaction)), IdentifiableUtil.getURIPath(this));
	}

    /**
     * Subclasses may return another client section class; getDPSectionJavaClassNames puts this
     * name first in every case.
     */
    protected String getMainTaskNodeDPSectionClassName() {
        return "com.calnolio.sarah.client.task.TaskNodeDPSection";
    }

    /**
     * Lists the client sections to show. Only the main section is listed when there is no
     * taskable, when the session user has no database access role, or when the taskable returns
     * null; otherwise the main section comes first, followed by the taskable's names. Example:
     * names {A, B} give {main, A, B}, and an empty array gives {main}.
     */
    @Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        Transaction transaction = Transaction.current();
        if (getField(TASKABLE_INDEX, transaction) == null) {
			return DPSectionJavaClassNameInfo.create(true, new String[]{getMainTaskNodeDPSectionClassName()});
		}

        if (!SessionManager.currentSession().getSessionUser().getDatabaseAccessRole().hasRole()) {
			return DPSectionJavaClassNameInfo.create(true, new String[]{getMainTaskNodeDPSectionClassName()});
		}

        String[] javaNames = ((Taskable) getField(TASKABLE_INDEX, transaction)).getDPSectionJavaClassNamesForTaskView();
		if (javaNames == null) {
			return DPSectionJavaClassNameInfo.create(true, new String[]{getMainTaskNodeDPSectionClassName()});
		}
		final String[] result = new String[1 + javaNames.length];
		result[0] = getMainTaskNodeDPSectionClassName();
		System.arraycopy(javaNames, 0, result, 1, javaNames.length);
		return DPSectionJavaClassNameInfo.create(true, result);
	}

    /**
     * Creates the empty node that a copy starts from; its state is 0 from the no-argument
     * constructor.
     */
    @Override
    protected HierarchyElement newInstance(CopyContext context) {
        return new TaskNode< T>();
    }

	/**
	 * Hook called at the very end of readFromXML with the restored milestone set; subclasses can
	 * add their import work here.
	 */
	protected void addImportFinalizer(final LNElement nodeForSingleNode, final PersistentSet<T> tmss) {
		// do nothing
	}

	/**
	 * Writes scalars as attributes and the collections as child elements. The range is written as
	 * maturityDateInterval, one of the names readFromXML accepts, and taskableOID is written only
	 * when a taskable is attached.
	 */
	@Override
	protected void fillXMLElement2(LNElement nodeForSingleNode) {
        Transaction transaction = Transaction.current();
		nodeForSingleNode.setAttribute("priority", XMLUtil.toString(((Byte) getField(PRIORITY_INDEX, transaction)).byteValue()));
        nodeForSingleNode.setAttribute("maturityDateInterval", Encodings.encodeToXML((Data) getField(MATURITY_DAY_RANGE_INDEX, transaction)));

        nodeForSingleNode.setAttribute("state", XMLUtil.toString(((Byte) getField(STATE_INDEX, transaction)).byteValue()));

        PersistentMediaDocument.fillXMLElement(nodeForSingleNode, (PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), "DescriptionMediaDocument");
        nodeForSingleNode.setAttribute("lastLogID", XMLUtil.toString(((Integer) getField(LAST_LOG_ID_INDEX, transaction)).intValue()));
        nodeForSingleNode.setAttribute("lastMilestoneID", XMLUtil.toString(((Integer) getField(LAST_MILESTONE_ID_INDEX, transaction)).intValue()));
        if (getField(TASKABLE_INDEX, transaction) != null) {
            nodeForSingleNode.setAttribute("taskableOID", XMLUtil.toString(((Taskable) getField(TASKABLE_INDEX, transaction)).getObjectID()));
		}

        // Only OIDs are written; readFromXML resolves them again through XMLRestoreContext.
        for (PermissionHolder assignedUser : (PersistentList<PermissionHolder>) getField(ASSIGNED_USERS_INDEX, transaction)) {
			LNElement assignedUserNode = new LNElement("AssignedUser");
			assignedUserNode.setAttribute("userOID", XMLUtil.toString(assignedUser.getObjectID()));
			nodeForSingleNode.addChild(assignedUserNode);
		}
        for (PermissionHolder watchedUser : (PersistentList<PermissionHolder>) getField(WATCHERS_INDEX, transaction)) {
			LNElement watchedUserNode = new LNElement("WatchedUser");
			watchedUserNode.setAttribute("userOID", XMLUtil.toString(watchedUser.getObjectID()));
			nodeForSingleNode.addChild(watchedUserNode);
		}
        for (Log log : (PersistentList<Log>) getField(LOGS_INDEX, transaction)) {
			LNElement logNode = new LNElement("LogElement");
			log.writeXML(logNode);
			nodeForSingleNode.addChild(logNode);
		}
        for (TaskMilestone milestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			LNElement milestoneNode = new LNElement("TaskMilestoneElement");
			milestone.fillXMLElement(milestoneNode);
			nodeForSingleNode.addChild(milestoneNode);
		}
	}

	/**
	 * Each milestone is copied with createCopy and added to the copy's set, which starts empty.
	 */
	private void copyMilestones(TaskNode resultNode) {
        Transaction transaction = Transaction.current();
		for (TaskMilestone tm : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			((PersistentSet) resultNode.getField(MILESTONES_INDEX, transaction)).add(tm.createCopy());
		}
	}

	/**
	 * Each log gets a new empty Log filled by createCopy with the copy's OID; the copy then fires
	 * listener modified once, after all logs are in place.
	 */
	private void copyLogs(TaskNode resultNode) {
        Transaction transaction = Transaction.current();
		for (Log log : (PersistentList<Log>) this.getField(LOGS_INDEX, transaction)) {
			Log resultLog = new Log();
			log.createCopy(resultLog, resultNode.getObjectID());
			((PersistentList) resultNode.getField(LOGS_INDEX, transaction)).add(resultLog);
		}

		resultNode.fireListenerModified();
	}

	/**
	 * Restores every field from one XML element, accepting old and new attribute names, and then
	 * repairs the data: duplicate milestone IDs are renumbered, milestones are moved inside the
	 * range, and a done task without range gets one.
	 */
	private void readFromXML(LNElement nodeForSingleNode) {
        Transaction transaction = Transaction.current();
		setField(XMLUtil.getByte(nodeForSingleNode, "priority"), PRIORITY_INDEX, transaction);


		// The legacy maturityDayRange attribute wins over maturityDateInterval; with neither, the
		// range stays NIL from the constructor.
		if (XMLUtil.containsAttribute(nodeForSingleNode, "maturityDayRange")) {
			setField(LisaTimeLegacyUtil.decodeDayRangeToDateInterval(XMLUtil.getString(nodeForSingleNode, "maturityDayRange")), MATURITY_DAY_RANGE_INDEX, transaction);
		} else if (XMLUtil.containsAttribute(nodeForSingleNode, "maturityDateInterval")) {
			setField((DateInterval) Encodings.decodeFromXML(XMLUtil.getString(nodeForSingleNode, "maturityDateInterval")), MATURITY_DAY_RANGE_INDEX, transaction);
		}

		// The older dueDate value is used only when neither range attribute produced a range.
		final String dueDateNoRange = nodeForSingleNode.getValue("dueDate");
		if (((DateInterval) getField(MATURITY_DAY_RANGE_INDEX, transaction)).isNIL() && dueDateNoRange != null) {
			setField(LisaTimeLegacyUtil.decodeDayRangeToDateInterval(dueDateNoRange), MATURITY_DAY_RANGE_INDEX, transaction);
		}

        setField(XMLUtil.getByte(nodeForSingleNode, "state"), STATE_INDEX, transaction);

		// state 3 is handled as open
        if ((Byte) getField(STATE_INDEX, transaction) == 3) {
            setField((byte) 0, STATE_INDEX, transaction);
		}

        // Passes both element names and this node's OID to PersistentMediaDocument.fromXMLElement.
        setField(PersistentMediaDocument.fromXMLElement(nodeForSingleNode, "DescriptionMediaDocument", "description", getObjectID()), DESCRIPTION_INDEX, transaction);
        setField(XMLUtil.getInteger(nodeForSingleNode, "lastLogID"), LAST_LOG_ID_INDEX, transaction);
        setField(XMLUtil.getInteger(nodeForSingleNode, "lastMilestoneID"), LAST_MILESTONE_ID_INDEX, transaction);
		// The taskable is not looked up here. A finalizer is registered that, when run, finds this
		// node and the taskable by OID and attaches the taskable only if it implements Taskable;
		// only the two OIDs are captured.
		if (nodeForSingleNode.getValue("taskableOID") != null) {
			final long ownOID = getObjectID();
			final long oid = XMLUtil.getLong(nodeForSingleNode, "taskableOID");
			TreesHierarchyXMLSupport.currentFinalizer().addFinalizer(() -> {
				TaskNode taskNode = (TaskNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(ownOID);
				Identifiable taskable = IdentifiableManager.current().getIdentifiableThrowRuntimeException(oid);
				if (taskable instanceof Taskable) {
					taskNode.setTaskable(taskable);
				}
			});
		}

		// Entries for the legacy consultant user are skipped. A user that cannot be found goes to
		// handleUserNotFoundException, whose default throws, unless a subclass overrides it.
		for (LNElement assignedUserNode : (List<LNElement>) (List) nodeForSingleNode.getChildren("AssignedUser")) {
			if (LNConsultantUserLegacy.isLNConsultantUser(assignedUserNode, "userOID")) {
				continue;
			}
			try {
				final PermissionHolder assignedUser = (PermissionHolder) XMLRestoreContext.getIdentifiable(assignedUserNode, "userOID");
                ((PersistentList<PermissionHolder>) getField(ASSIGNED_USERS_INDEX, transaction)).add(assignedUser);
			} catch (IdentifiableNotFoundException e) {
				handleUserNotFoundException(e, UserType.ASSIGNEE, XMLRestoreContext.getRestoreFileSoftwareVersion());
			}
		}
		for (LNElement watchedUserNode : (List<LNElement>) (List) nodeForSingleNode.getChildren("WatchedUser")) {
			if (LNConsultantUserLegacy.isLNConsultantUser(watchedUserNode, "userOID")) {
				continue;
			}
			try {
				final PermissionHolder watchedUser = (PermissionHolder) XMLRestoreContext.getIdentifiable(watchedUserNode, "userOID");
                ((PersistentList<PermissionHolder>) getField(WATCHERS_INDEX, transaction)).add(watchedUser);
			} catch (IdentifiableNotFoundException e) {
				handleUserNotFoundException(e, UserType.WATCHER, XMLRestoreContext.getRestoreFileSoftwareVersion());
			}
		}
		// Logs are restored with this node's OID, which they also use for their descriptions.
		for (LNElement logNode : (List<LNElement>) (List) nodeForSingleNode.getChildren("LogElement")) {
            ((PersistentList<Log>) getField(LOGS_INDEX, transaction)).add(new Log(logNode, getObjectID()));
		}
		// lastMilestoneID is raised to the largest restored ID. Example: a stored counter of 3
		// with milestones 2 and 7 ends at 7, so the next new milestone gets 8.
		for (LNElement milestoneNode : (List<LNElement>) (List) nodeForSingleNode.getChildren("TaskMilestoneElement")) {
			TaskMilestone milestone = createTaskMilestone(milestoneNode);
            ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).add((T) milestone);
            setField(Math.max((Integer) getField(LAST_MILESTONE_ID_INDEX, transaction), milestone.getId()), LAST_MILESTONE_ID_INDEX, transaction);
		}

		// validate milestone id's
		for (TaskMilestone milestone1 : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			for (TaskMilestone milestone2 : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
				if (milestone1 == milestone2) {
					continue;
				}
				// For two distinct milestones with the same ID, the inner one gets the next
				// counter value. Example: IDs {2, 2} with counter 7 become {2, 8}; when the outer
				// loop reaches the renumbered one, the IDs differ and nothing more changes.
				if (milestone1.getId() == milestone2.getId()) {
                    int newID = (Integer) getField(LAST_MILESTONE_ID_INDEX, transaction) + 1;
                    setField(newID, LAST_MILESTONE_ID_INDEX, transaction);
					milestone2.setId(newID);
				}
			}
		}

		// Moves each milestone due before the range start to the start and each one due after the
		// end to the end, using copies, and then replaces the whole set.
		DateInterval nodeMaturity = getMaturityDayRange();
		Set<T> updatedMilestones = Sets.mutable.empty();

		for (T milestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {

			// check if milestone due day is before the node maturity
			if (milestone.getDueDay().isBefore(nodeMaturity.getStart())) {
				updatedMilestones.add((T) milestone.createCopy(nodeMaturity.getStart()));
				continue; // day shifted
			}

			// check if milestone due day is after the node maturity
			if (milestone.getDueDay().isAfter(nodeMaturity.getEnd())) {
				updatedMilestones.add((T) milestone.createCopy(nodeMaturity.getEnd()));
				continue; // day shifted
			}
			updatedMilestones.add(milestone);
		}

		((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).clear();
        ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).addAll(updatedMilestones);

		// a done task without maturity gets the last change day of its last log, or today
		if ((Byte) getField(STATE_INDEX, transaction) == 2 /* DONE */) {
			// nodeMaturity still holds the range read above. setMaturityDayRange then clamps every
			// milestone onto the single chosen day.
			if (nodeMaturity.isNIL()) {
				if (((PersistentList<Log>) getField(LOGS_INDEX, transaction)).isEmpty()) {
					setMaturityDayRange(DateInterval.valueOf(Date.today()));
				} else {
					// The last log in list order supplies the day, which need not be the latest
					// day among the logs.
					setMaturityDayRange(DateInterval.valueOf(((PersistentList<Log>) getField(LOGS_INDEX, transaction)).get(((PersistentList<Log>) getField(LOGS_INDEX, transaction)).size() - 1).getLastChangeDay()));
				}
			}
		}

		// The subclass hook runs last, after the milestones and the range are final.
		addImportFinalizer(nodeForSingleNode, (PersistentSet<T>) getField(MILESTONES_INDEX, transaction));
	}

	/**
	 * The default refuses to import a task with a missing user by throwing IllegalStateException;
	 * the restore file's software version is passed for overrides to use.
	 */
	protected void handleUserNotFoundException(IdentifiableNotFoundException e, UserType type,
			@Nullable SoftwareVersion version) {
		throw new IllegalStateException("For the TaskNode " + getObjectID() + " the user of type '" + type
				+ "' could not be found!", e.getRuntimeException());
	}

	/**
	 * Writes and schedules an edit only when the priority really changes.
	 */
	private void setPriority(byte priority) {
        Transaction transaction = Transaction.current();
        if ((Byte) getField(PRIORITY_INDEX, transaction) != priority) {
            setField(priority, PRIORITY_INDEX, transaction);
			scheduleModelEditEvent();
		}
	}

	/**
	 * On a change the range is stored and the milestones are clamped to it, so a NIL range removes
	 * all milestones; an edit event is then scheduled.
	 */
	private void setMaturityDayRange(@NotNull DateInterval maturityDayRange) {
        Transaction transaction = Transaction.current();
        if (!Util.equals(maturityDayRange, getMaturityDayRange())) {
            setField(maturityDayRange, MATURITY_DAY_RANGE_INDEX, transaction);
			clampMilestonesToMaturityRange();
			scheduleModelEditEvent();
		}
	}

	/**
	 * Shifts the range and each milestone's due day by the same offset. The range is written
	 * directly, so no clamping happens here, and offset type 4 returns without any change. A NIL
	 * range is shifted from today. Example: type 1 with offset 2 moves the range and each
	 * milestone 14 days later.
	 */
	private void shiftMaturityDayRange(byte type, int offset) {
        Transaction transaction = Transaction.current();
		final DateInterval newMaturity = computeShiftedRange(type, offset, getMaturityDayRange());

		// is NIL
		if (newMaturity.isNIL()) {
			return;
		}

        setField(newMaturity, MATURITY_DAY_RANGE_INDEX, transaction);
		Set<T> newMilestones = Sets.mutable.empty();
        for (T milestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			// Each due day is shifted as a one-day range and its end is taken; a milestone whose
			// shifted range is NIL is kept as it is.
			DateInterval newDueDay = computeShiftedRange(type, offset, DateInterval.valueOf(milestone.getDueDay()));
			Date newDay = newDueDay.isNIL() ? Date.NIL : newDueDay.getEnd();
			if (!newDay.isNIL()) {
				newMilestones.add((T) milestone.createCopy(newDay));
				continue;
			}
			newMilestones.add(milestone);
		}
        ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).clear();
        ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).addAll(newMilestones);
		scheduleModelEditEvent();
	}

	/**
	 * When the state changes to done, all milestones are marked finished.
	 */
	protected void setState(TaskState state) {
        Transaction transaction = Transaction.current();
        // An equal state returns before any edit event is scheduled.
        if ((Byte) getField(STATE_INDEX, transaction) == state.byteValue()) {
			return;
		}
        setField(state.byteValue(), STATE_INDEX, transaction);
        // Entering state 2 (done) replaces each milestone with a finished copy.
        if ((Byte) getField(STATE_INDEX, transaction) == 2) {
			Set<T> newMilestones = Sets.mutable.empty();
            for (T oldMilestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
				newMilestones.add((T) oldMilestone.createCopy(true));
			}
            ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).clear();
            ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).addAll(newMilestones);

            // A done task without range gets today, which also clamps every milestone onto today.
            if (((DateInterval) getField(MATURITY_DAY_RANGE_INDEX, transaction)).isNIL()) {
				setMaturityDayRange(DateInterval.valueOf(Date.today()));
			}
		}
		// Both the node and its taskable hear about every real state change, including moves
		// between open and running.
		scheduleModelEditEvent();
		scheduleTaskableEdit();
	}

	/**
	 * Resolves each view to its permission holder by OID and returns early when the result equals
	 * the current list. Otherwise the list is cleared and refilled, an edit event is scheduled,
	 * and listener modified is fired, since register reads this list.
	 */
	private void setAssignedUsers(List<IdentifiableView> identifiableViewList) {
        Transaction transaction = Transaction.current();
		List<PermissionHolder> userList = new ArrayList<>();
		for (IdentifiableView userView : identifiableViewList) {
			userList.add((PermissionHolder) IdentifiableManager.current().getIdentifiableThrowRuntimeException(userView.getObjectID()));
		}

		if (Util.equals(userList, (PersistentList) getField(ASSIGNED_USERS_INDEX, transaction))) {
			return;
		}

		((PersistentList<PermissionHolder>) getField(ASSIGNED_USERS_INDEX, transaction)).clear();
        ((PersistentList<PermissionHolder>) getField(ASSIGNED_USERS_INDEX, transaction)).addAll(userList);

		scheduleModelEditEvent();
		fireListenerModified();
	}

	/**
	 * Same steps as setAssignedUsers, applied to the watcher list.
	 */
	private void setWatchers(List<IdentifiableView> identifiableViewList) {
        Transaction transaction = Transaction.current();
		List<PermissionHolder> userList = new ArrayList<>();
		for (IdentifiableView userView : identifiableViewList) {
			userList.add((PermissionHolder) IdentifiableManager.current().getIdentifiableThrowRuntimeException(userView.getObjectID()));
		}

		if (Util.equals(userList, (PersistentList) getField(WATCHERS_INDEX, transaction))) {
			return;
		}

		((PersistentList<PermissionHolder>) getField(WATCHERS_INDEX, transaction)).clear();
        ((PersistentList<PermissionHolder>) getField(WATCHERS_INDEX, transaction)).addAll(userList);

		scheduleModelEditEvent();
		fireListenerModified();
	}

	/**
	 * Stores what updateBy returns for the old document, the new content and this node's OID; no
	 * edit event is scheduled here.
	 */
	private void setDescription2(MediaDocument description) {
        Transaction transaction = Transaction.current();
        setField(PersistentMediaDocument.updateBy((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), description, getObjectID()), DESCRIPTION_INDEX, transaction);
	}

	/**
	 * Treats the list as the full set of logs: a container whose ID matches a log updates it, any
	 * other becomes a new log, and logs whose ID is absent are removed. Example: logs 1, 2, 3 and
	 * containers 1, 3, 4 update 1 and 3, add 4 with the counter raised to at least 4, and remove
	 * 2.
	 */
	private void updateLogs(List<TaskLogContainer> logList) {
        Transaction transaction = Transaction.current();
		final int[] ids = new int[logList.size()];
		for (int i = 0; i < logList.size(); ++i) {
			TaskLogContainer taskLogContainer = logList.get(i);
			Log log = findLogByID(taskLogContainer.getLogID());
			ids[i] = taskLogContainer.getLogID();
			if (log != null) {
				log.update(taskLogContainer);
			} else {
				log = new Log(taskLogContainer, getObjectID());
                setField(Math.max(log.getLogID(), (Integer) getField(LAST_LOG_ID_INDEX, transaction)), LAST_LOG_ID_INDEX, transaction);
                ((PersistentList<Log>) getField(LOGS_INDEX, transaction)).add(log);
			}
		}
		// remove those not in the list
		List<Log> logsToRemove = new ArrayList<Log>();
        // Removals are collected first and done afterwards, so the persistent list is not changed
        // while it is being iterated.
        for (Log log : (PersistentList<Log>) getField(LOGS_INDEX, transaction)) {
			if (!ArrayUtil.contains(ids, log.getLogID())) {
				logsToRemove.add(log);
			}
		}
		for (Log log : logsToRemove) {
            ((PersistentList<Log>) getField(LOGS_INDEX, transaction)).remove(log);
		}

		fireListenerModified();
	}

	/**
	 * Rebuilds the milestone set from the containers. A positive ID is kept; zero or a negative ID
	 * gets the next counter value, so with counter 5 two new milestones get 6 and 7. Each
	 * container needs a non-empty description, otherwise an IllegalUserActionException is thrown.
	 */
	private void updateMilestones(Set<TaskMilestoneContainer> milestontainers) {
        Transaction transaction = Transaction.current();
		Set<TaskMilestone> milestones = Sets.mutable.empty();
		boolean done = false;

		for (TaskMilestoneContainer milestoneCont : milestontainers) {
			// check name is set
			if (milestoneCont.getDescription().isNIL() || DisplayDataFormatContextManager.length((Data) milestoneCont.getDescription()) == 0) {
				throw new IllegalUserActionException((Data) UIText.DE("Bitte geben Sie f\u00fcr alle Meilensteine eine Bezeichnung ein!"));
			}

			// check, if milestone in node
			int milestoneID = milestoneCont.getId();
			if (milestoneID > 0) {
				TaskMilestone milestone = getMilestoneByID(milestoneID);
				// Records whether any existing unfinished milestone arrives finished.
				if (!done && milestoneCont.isFinished() && milestone != null && !milestone.isFinished()) {
					done = true;
				}
			} else {
				milestoneID = (Integer) getField(LAST_MILESTONE_ID_INDEX, transaction) + 1;
                setField(milestoneID, LAST_MILESTONE_ID_INDEX, transaction);
			}
			// replace milestone
			milestones.add(createTaskMilestone(milestoneCont, milestoneID));
		}
        // Nothing is written unless the rebuilt set differs. After the swap the milestones are
        // clamped to the range, and an open task with a newly finished milestone moves to running
        // (1) through setState, which schedules the edit events itself.
        if (!Util.equals((PersistentSet) getField(MILESTONES_INDEX, transaction), milestones)) {
            ((PersistentSet) getField(MILESTONES_INDEX, transaction)).clear();
            ((PersistentSet) getField(MILESTONES_INDEX, transaction)).addAll(milestones);
			// keep the milestones in the maturity range; a newly finished milestone puts an open task in progress
			clampMilestonesToMaturityRange();

            if ((Byte) getField(STATE_INDEX, transaction) == 0 && done) {
				setState(new TaskState((byte) 1));
            } else {
                scheduleModelEditEvent();
            }
		}

	}

	/**
	 * Marks as finished each milestone due on the given date. If none is due that day the method
	 * returns without writing anything.
	 */
	private void finishMilestonesDueOn(Date dueDate) {
        Transaction transaction = Transaction.current();
		Set<T> updatedMilestones = Sets.mutable.empty();
		boolean done = false;
        for (T milestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			if (milestone.getDueDay().equals(dueDate)) {
				updatedMilestones.add((T) milestone.createCopy(true));
				done = true;
			} else {
				// Milestones due on other days are copied too, keeping their finished flag.
				updatedMilestones.add((T) milestone.createCopy(milestone.isFinished()));
			}
		}
		if (!done) {
			return;
		}
        ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).clear();
        ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).addAll(updatedMilestones);
		// an open task goes into progress
        if ((Byte) getField(STATE_INDEX, transaction) == 0) {
			setState(new TaskState((byte) 1));
		} else {
			// A task that is running or done only gets an edit event.
			scheduleModelEditEvent();
		}
	}

	/**
	 * Casts to Taskable, so any other identifiable fails with ClassCastException, and null
	 * detaches. A non-null taskable is told about this node, then vetoer listeners are notified
	 * because fillKillingVetos reads this field.
	 */
	public void setTaskable(Identifiable taskable) {
        Transaction transaction = Transaction.current();
        setField((Taskable) taskable, TASKABLE_INDEX, transaction);
        if (getField(TASKABLE_INDEX, transaction) != null) {
            ((Taskable) getField(TASKABLE_INDEX, transaction)).addTaskNode(this);
		}
		fireVetoerModified();
	}

	/**
	 * Raises the counter to at least the log's ID so that later createLog calls hand out higher
	 * IDs, then appends the log and fires listener modified.
	 */
	private void appendLog(Log log) {
        Transaction transaction = Transaction.current();
        setField(Math.max(log.getLogID(), (Integer) getField(LAST_LOG_ID_INDEX, transaction)), LAST_LOG_ID_INDEX, transaction);
        ((PersistentList<Log>) getField(LOGS_INDEX, transaction)).add(log);
		fireListenerModified();
	}

	/**
	 * @return the range shifted by offset days (type 0), weeks (type 1), months (type 2) or years (type 3);
	 *         NIL for offset type 4
	 */
	@NotNull
	private DateInterval computeShiftedRange(byte offsetType, int offset, DateInterval oldRange) {
		if (offsetType == 4) {
			return DateInterval.NIL;
		}
		// A NIL range is shifted from today, so a task without due day gets one. Example: type 0
		// with offset 3 on a NIL range yields the single day three days after today.
		if (oldRange.isNIL()) {
			oldRange = DateInterval.valueOf(Date.today());
		}
		Date start = oldRange.getStart();
		Date end = oldRange.getEnd();
		switch (offsetType) {
		case 0:
			return (DateInterval) (Object) oldRange.add(Days.valueOf(offset));
		case 1:
			// Weeks are handled as seven days each.
			return (DateInterval) (Object) oldRange.add(Days.valueOf(offset * 7));
		case 2:
			// Start and end are shifted separately with addMonths.
			return DateInterval.valueOf(start.addMonths(Months.valueOf(offset)), end.addMonths(Months.valueOf(offset)));
		case 3:
			// Years keep the month and the day of month, but the day is capped at the target
			// month's last day, so day 29 of a February shifted into a year whose February has 28
			// days becomes day 28.
			Month nMonth = Month.valueOf(start.getYear() + offset, start.getMonth());
			Date nd = Date.valueOf(nMonth.getYear(), nMonth.getMonth(), Math.min(nMonth.getLastDayOfMonth().getDay(), start.getDay()));
			nMonth = Month.valueOf(end.getYear() + offset, end.getMonth());
			Date ne = Date.valueOf(nMonth.getYear(), nMonth.getMonth(), Math.min(nMonth.getLastDayOfMonth().getDay(), end.getDay()));

			return DateInterval.valueOf(nd, ne);
		}
		throw new IllegalArgumentException("Unknown offsetType: " + offsetType);
	}

	/**
	 * Moves milestones outside the maturity range to the nearest end of the range.
	 * Without a maturity range all milestones are removed.
	 */
	private void clampMilestonesToMaturityRange() {
        Transaction transaction = Transaction.current();
		final DateInterval nodeDayRange = getMaturityDayRange();
		if (nodeDayRange.isNIL()) {
            ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).clear();
			return;
		}

		// Milestones are replaced by moved copies rather than changed in place, and the whole set
		// is swapped at the end. Example: with a range from day 10 to day 20, a milestone due on
		// day 25 becomes a copy due on day 20.
		Set<TaskMilestone> updatedMilestones = new UnifiedSet<TaskMilestone>(
                ((PersistentSet<T>) getField(MILESTONES_INDEX, transaction)).size());
        for (TaskMilestone oldMilestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			if (oldMilestone.getDueDay().isBefore(nodeDayRange.getStart())) {
				updatedMilestones.add(oldMilestone.createCopy(nodeDayRange.getStart()));
				continue;
			}
			if (oldMilestone.getDueDay().isAfter(nodeDayRange.getEnd())) {
				updatedMilestones.add(oldMilestone.createCopy(nodeDayRange.getEnd()));
				continue;
			}
			updatedMilestones.add(oldMilestone);
		}

        ((PersistentSet) getField(MILESTONES_INDEX, transaction)).clear();
        ((PersistentSet) getField(MILESTONES_INDEX, transaction)).addAll(updatedMilestones);
	}

	/**
	 * Linear search; null when no log has the ID, which updateLogs takes as a new log.
	 */
	private Log findLogByID(int id) {
        Transaction transaction = Transaction.current();
		for (Log log : (PersistentList<Log>) getField(LOGS_INDEX, transaction)) {
			if (log.getLogID() == id) {
				return log;
			}
		}
		return null;
	}

	/**
	 * False without range or when done. An open task is overdue once its range has started, any
	 * task once its range has ended, and otherwise when an unfinished milestone's due day has
	 * passed. Example: a running task whose range ends next week but which has an unfinished
	 * milestone due yesterday is overdue.
	 */
	private boolean isOverdue() {
        Transaction transaction = Transaction.current();
		// NO MATURITY SET
		DateInterval nodeMaturityDayRange = getMaturityDayRange();
		if (nodeMaturityDayRange.isNIL()) {
			return false;
		}
		// a done task is never overdue
        if ((Byte) getField(STATE_INDEX, transaction) == 2) {
			return false;
		}

		Date today = Date.today();
		// Checking task maturity
        if ((Byte) getField(STATE_INDEX, transaction) == 0 /* OPEN */ && nodeMaturityDayRange.getStart().isBefore(today)) {
			return true; // open state but maturity start in the past
		}
		if (nodeMaturityDayRange.getEnd().isBefore(today)) {
			return true;
		}

		// check for milestones
        for (TaskMilestone milestone : (PersistentSet<T>) getField(MILESTONES_INDEX, transaction)) {
			if (milestone.isFinished()) {
				continue;
			}
			if (milestone.getDueDay().isBefore(today)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The overdue symbol replaces the state symbol.
	 */
	private Symbol getDisplaySymbol() {
		if (isOverdue()) {
			return Symbol.TASK_OVEWDUE_16;
		}
		return getStateSymbol();
	}

	/**
	 * Priority 0 shows the high symbol and 2 the low one; any other value, such as 1, gives NIL,
	 * which getSymbol leaves out.
	 */
	public Symbol getPrioSymbol() {
        Transaction transaction = Transaction.current();
        if ((Byte) getField(PRIORITY_INDEX, transaction) == 0) {
			return Symbol.TASK_PRIORITY_HIGH_16;
		}
        if ((Byte) getField(PRIORITY_INDEX, transaction) == 2) {
			return Symbol.TASK_PRIORITY_LOW_16;
		}
		return Symbol.NIL;
	}

    /**
     * Converts each log, in list order, to its client container.
     */
    private List<TaskLogContainer> getLogContainers() {
        return getLogList().stream().map(TaskNode.Log::createContainer).collect(Collectors.toList());
    }

    /**
     * Assignees and watchers are sent to the panel as identifiable views.
     */
    private List<IdentifiableView> getAssignedUserViews() {
        return getAssignedUsersAndGroups().stream().map(DefaultIdentifiable::createIdentifiableView).collect(Collectors.toList());
    }

    private List<IdentifiableView> getWatcherViews() {
        return getWatcherList().stream().map(DefaultIdentifiable::createIdentifiableView).collect(Collectors.toList());
    }

    /**
     * The TreeSet sorts the containers by their natural order.
     */
    private SortedSet<TaskMilestoneContainer> getMilestoneContainers() {
        return getMilestones().stream().map(TaskMilestone::createContainer).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * True if the user is in the list itself or among the transitive active users of a listed
     * group; nested groups are expanded by getTransitiveActiveUsers, not by this loop.
     */
    private static boolean containsUser(PersistentList<PermissionHolder> permissionHolders, User user) {
        for (PermissionHolder permissionHolder : permissionHolders) {
            if (user.equals(permissionHolder)) {
                return true;
            }

            if (permissionHolder instanceof UserGroup) {
                UserGroup group = (UserGroup) permissionHolder;
                if (group.getTransitiveActiveUsers().contains(user)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reports a group membership change as if the task had listed the group's old members in the
     * group's place. The before list is the current list with the group swapped for the old users,
     * while the after list still holds the group, so the manager sees old members against the
     * current entries. The manager is built with false and null where update passes the
     * container's flags.
     */
    private void replaceGroupWithUsers(Set<User> oldUsers, UserGroup group) {
        final TaskNodeUpdateListenerManager<T> manager = new TaskNodeUpdateListenerManager<>(false, null, false, false, null);

        // Replace group in assigned users (if available)
        List<PermissionHolder> listObjBefore = new ArrayList<PermissionHolder>(getAssignedUsersAndGroups());
        if (listObjBefore.contains(group)) {
            // Removes only the first occurrence of the group.
            listObjBefore.remove(group);
            listObjBefore.addAll(oldUsers);
            manager.assignedUsersChanged(listObjBefore, getAssignedUsersAndGroups());
        }

        // Replace group in watchers (if available)
        listObjBefore = new ArrayList<PermissionHolder>(getWatcherList());
        if (listObjBefore.contains(group)) {
            listObjBefore.remove(group);
            listObjBefore.addAll(oldUsers);
            manager.watchersChanged(listObjBefore, getWatcherList());
        }

        // Trigger update
        manager.done(this, getState());
        scheduleModelEditEvent();
    }

    /**
     * Indexes below 10 belong to the superclass; 10 to 20 map to this class's fields in the order
     * of the *_INDEX constants, which getField and setField reach by adding 10.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < 10) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 10) {
            case 0: // priority
                return priority;
            case 1: // maturityDayRange
                return maturityDayRange;
            case 2: // state
                return state;
            case 3: // assignedUsersAndGroups
                return assignedUsersAndGroups;
            case 4: // watcherList
                return watcherList;
            case 5: // logList
                return logList;
            case 6: // milestones
                return milestones;
            case 7: // descriptionMediaDocument
                return descriptionMediaDocument;
            case 8: // lastLogID
                return lastLogID;
            case 9: // lastMilestoneID
                return lastMilestoneID;
            case 10: // taskable
                return taskable;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Counterpart of _ln_getFieldValue with the same index mapping. Values are cast to the field
     * types, so a value of a wrong type fails with ClassCastException and a null into a byte or
     * int field fails on unboxing.
     */
    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 10) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 10) {
            case 0: // priority
                priority = (Byte) value;
                return;
            case 1: // maturityDayRange
                maturityDayRange = (DateInterval) value;
                return;
            case 2: // state
                state = (Byte) value;
                return;
            case 3: // assignedUsersAndGroups
                assignedUsersAndGroups = (PersistentList<PermissionHolder>) value;
                return;
            case 4: // watcherList
                watcherList = (PersistentList<PermissionHolder>) value;
                return;
            case 5: // logList
                logList = (PersistentList<Log>) value;
                return;
            case 6: // milestones
                milestones = (PersistentSet<T>) value;
                return;
            case 7: // descriptionMediaDocument
                descriptionMediaDocument = (PersistentMediaDocument) value;
                return;
            case 8: // lastLogID
                lastLogID = (Integer) value;
                return;
            case 9: // lastMilestoneID
                lastMilestoneID = (Integer) value;
                return;
            case 10: // taskable
                taskable = (Taskable) value;
                return;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Ten inherited fields plus the eleven declared here.
     */
    @Override
    public int _ln_getFieldCount() {
        return 21;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 10) {
            return super._ln_getFieldName(index);
        }
        switch (index - 10) {
            case 0: // priority
                return "priority";
            case 1: // maturityDayRange
                return "maturityDayRange";
            case 2: // state
                return "state";
            case 3: // assignedUsersAndGroups
                return "assignedUsersAndGroups";
            case 4: // watcherList
                return "watcherList";
            case 5: // logList
                return "logList";
            case 6: // milestones
                return "milestones";
            case 7: // descriptionMediaDocument
                return "descriptionMediaDocument";
            case 8: // lastLogID
                return "lastLogID";
            case 9: // lastMilestoneID
                return "lastMilestoneID";
            case 10: // taskable
                return "taskable";
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 10) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 10) {
            case 0: // priority
                return false;
            case 1: // maturityDayRange
                return false;
            case 2: // state
                return false;
            case 3: // assignedUsersAndGroups
                return false;
            case 4: // watcherList
                return false;
            case 5: // logList
                return false;
            case 6: // milestones
                return false;
            case 7: // descriptionMediaDocument
                return false;
            case 8: // lastLogID
                return false;
            case 9: // lastMilestoneID
                return false;
            case 10: // taskable
                return false;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Reads an own field through the transaction's change manager at its own index plus 10.
     */
    private Object getField(int fieldIndex, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex + 10, transaction);
    }

    /**
     * Writes an own field through the change manager at its own index plus 10.
     */
    private void setField(Object value, int fieldIndex, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, fieldIndex + 10, value, transaction);
    }

    /**
     * Swap data is addressed by the own index plus the superclass's field count.
     */
    private Object getSwapField(int fieldIndex, Transaction transaction) {
        return transaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    private void setSwapField(Object value, int fieldIndex, Transaction transaction) {
        transaction.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * The constructors taking a LogConstructorElement or an InstanceConstructorElement pass it to
     * the superclass and set no fields here.
     */
    public TaskNode(@SuppressWarnings("unused") LogConstructorElement element) {
        super(element);
    }

    public TaskNode(@SuppressWarnings("unused") InstanceConstructorElement element) {
        super(element);
    }

//region INNER CLASS LOG

    @Persistent
	public static class Log extends DefaultPersistentObject implements DefaultObjectGraphMember {

		/**
		 * Log is a work log entry: who created and last changed it, on which day and time, its
		 * description and its ID within the task. Its getField and setField use the index
		 * constants below directly, without an offset, and its generated methods do not delegate
		 * to a superclass.
		 */
		private LogUser logCreationUser;
		private LogUser lastChangeUser;

		@NotNull
        private Date logCreationDay;
		@NotNull
		private Date lastChangeDay;

		@NotNull
		private TimeOfDay logCreationTime;
		@NotNull
        private TimeOfDay lastChangeTime;

		/**
		 * Stored together with the owning task's OID, see taskNodeOID.
		 */
		private PersistentMediaDocument description;
		private int logID;
		/*
		 * OID of the TaskNode to which this log belongs. It is also used for the media files of this
		 * Log's description (see PersistentMediaDocument.createCopy(mediaDocument, taskNodeOID)).
		 */
		private long taskNodeOID;

        /**
         * These indexes match the cases of the generated _ln_ methods below.
         */
        private static int LOG_CREATION_USER_INDEX = 0;
        private static int LAST_CHANGE_USER_INDEX = 1;

        private static int LOG_CREATION_DAY_INDEX = 2;
        private static int LAST_CHANGE_DAY_INDEX = 3;

        private static int LOG_CREATION_TIME_INDEX = 4;
        private static int LAST_CHANGE_TIME_INDEX = 5;

        private static int DESCRIPTION_INDEX = 6;

        private static int LOG_ID_INDEX = 7;
        private static int TASK_NODE_OID_INDEX = 8;
        private static int UNUSED_INDEX = 9;

		/**
		 * Empty log that TaskNode.copyLogs fills through createCopy; the user fields stay unset
		 * until then.
		 */
		public Log() {
			super();
            Transaction transaction = Transaction.current();

            setField(Date.NIL, LOG_CREATION_DAY_INDEX, transaction);
            setField(Date.NIL, LAST_CHANGE_DAY_INDEX, transaction);
            setField(TimeOfDay.NIL, LOG_CREATION_TIME_INDEX, transaction);
            setField(TimeOfDay.NIL, LAST_CHANGE_TIME_INDEX, transaction);

            setField(null, DESCRIPTION_INDEX, transaction);
		}

		/**
		 * Creates a log stamped with the given day and time for both creation and last change. A
		 * null user is stored as a name-only LogUser holding a fixed display name.
		 */
		public Log(User user, @NotNull Date now, @NotNull TimeOfDay timeOfDay, MediaDocument description, int id, long taskNodeOID) {
			super();
            Transaction transaction = Transaction.current();

            setField(Date.NIL, LOG_CREATION_DAY_INDEX, transaction);
            setField(Date.NIL, LAST_CHANGE_DAY_INDEX, transaction);
            setField(TimeOfDay.NIL, LOG_CREATION_TIME_INDEX, transaction);
            setField(TimeOfDay.NIL, LAST_CHANGE_TIME_INDEX, transaction);

            setField(null, DESCRIPTION_INDEX, transaction);

			LogUser logUser;
            String rootUserLocaleNameString = DisplayDataFormatContextManager.toDisplayString((Data) UIName.DE("Example Administrator"));
            if (user == null) {
				logUser = new LogUser(null, rootUserLocaleNameString);
			} else {
				logUser = new LogUser(user);
			}
            setField(logUser, LOG_CREATION_USER_INDEX, transaction);

            // A second LogUser is built for the last change user instead of reusing the first one.
            if (user == null) {
				logUser = new LogUser(null, rootUserLocaleNameString);
			} else {
				logUser = new LogUser(user);
			}
            setField(logUser, LAST_CHANGE_USER_INDEX, transaction);

            setField(now, LOG_CREATION_DAY_INDEX, transaction);
            setField(now, LAST_CHANGE_DAY_INDEX, transaction);
            setField(timeOfDay, LOG_CREATION_TIME_INDEX, transaction);
            setField(timeOfDay, LAST_CHANGE_TIME_INDEX, transaction);

            setField(id, LOG_ID_INDEX, transaction);
            setField(taskNodeOID, TASK_NODE_OID_INDEX, transaction);
			// setDescription reads TASK_NODE_OID_INDEX, so the owner OID has to be set before this
			// call.
			setDescription(description);
		}

    	/**
    	 * Builds a log from client data: users, days and times via readContainer, then the ID and
    	 * owner OID, then the description, which needs the owner OID already set.
    	 */
    	public Log(TaskLogContainer logContainer, long taskNodeOID) {
			super();
            Transaction transaction = Transaction.current();

            setField(Date.NIL, LOG_CREATION_DAY_INDEX, transaction);
            setField(Date.NIL, LAST_CHANGE_DAY_INDEX, transaction);
            setField(TimeOfDay.NIL, LOG_CREATION_TIME_INDEX, transaction);
            setField(TimeOfDay.NIL, LAST_CHANGE_TIME_INDEX, transaction);

            setField(null, DESCRIPTION_INDEX, transaction);

			readContainer(logContainer);

            setField(logContainer.getLogID(), LOG_ID_INDEX, transaction);
            setField(taskNodeOID, TASK_NODE_OID_INDEX, transaction);
			setDescription(logContainer.getDescription());
		}

    	/**
    	 * Restores a log from XML after the same defaults the other constructors set.
    	 */
    	public Log(LNElement logElement, long taskNodeOID) {
			super();
            Transaction transaction = Transaction.current();

            setField(Date.NIL, LOG_CREATION_DAY_INDEX, transaction);
            setField(Date.NIL, LAST_CHANGE_DAY_INDEX, transaction);
            setField(TimeOfDay.NIL, LOG_CREATION_TIME_INDEX, transaction);
            setField(TimeOfDay.NIL, LAST_CHANGE_TIME_INDEX, transaction);

            setField(null, DESCRIPTION_INDEX, transaction);

			readXML(logElement, taskNodeOID);
		}

    	/**
    	 * Overwrites users, days and times from the container and replaces the description; the
    	 * log ID and the owner OID stay as they are.
    	 */
    	public void update(TaskLogContainer logContainer) {
            Transaction transaction = Transaction.current();
			readContainer(logContainer);
			MediaDocument desc = logContainer.getDescription();
			// trimLast is applied to the container's document before it is stored, as
			// setDescription does.
			desc.trimLast();

            setField(PersistentMediaDocument.updateBy((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), desc, (Long) getField(TASK_NODE_OID_INDEX, transaction)), DESCRIPTION_INDEX, transaction);
		}

		/**
		 * Each user arrives either as an IdentifiableView, resolved to a User, or as a String kept
		 * as a name; any other value leaves the current LogUser in place. Days and times are taken
		 * as given.
		 */
		void readContainer(TaskLogContainer taskLogContainer) {
            Transaction transaction = Transaction.current();
			if (taskLogContainer.getLogCreationUser() instanceof IdentifiableView) {
                setField(new LogUser((IdentifiableView) taskLogContainer.getLogCreationUser(), null), LOG_CREATION_USER_INDEX, transaction);
			} else if (taskLogContainer.getLogCreationUser() instanceof String) {
                setField(new LogUser(null, (String) taskLogContainer.getLogCreationUser()), LOG_CREATION_USER_INDEX, transaction);
			}

			if (taskLogContainer.getLastChangeUser() instanceof IdentifiableView) {
                setField(new LogUser((IdentifiableView) taskLogContainer.getLastChangeUser(), null), LAST_CHANGE_USER_INDEX, transaction);
			} else if (taskLogContainer.getLastChangeUser() instanceof String) {
                setField(new LogUser(null, (String) taskLogContainer.getLastChangeUser()), LAST_CHANGE_USER_INDEX, transaction);
			}

            setField(taskLogContainer.getLogCreationDay(), LOG_CREATION_DAY_INDEX, transaction);
            setField(taskLogContainer.getLastChangeDay(), LAST_CHANGE_DAY_INDEX, transaction);
            setField(taskLogContainer.getLogCreationTime(), LOG_CREATION_TIME_INDEX, transaction);
            setField(taskLogContainer.getLastChangeTime(), LAST_CHANGE_TIME_INDEX, transaction);
            setField(taskLogContainer.getLogCreationTime(), LOG_CREATION_TIME_INDEX, transaction);
            setField(taskLogContainer.getLastChangeTime(), LAST_CHANGE_TIME_INDEX, transaction);
		}

		/**
		 * Fills the given empty log from this one. The description is copied under the new task
		 * OID and the copy belongs to that task, while the log ID stays the same.
		 */
		public void createCopy(Log copy, long taskNodeOID) {
            Transaction transaction = Transaction.current();
            copy.setField(getField(LOG_CREATION_USER_INDEX, transaction), LOG_CREATION_USER_INDEX, transaction);
            copy.setField(getField(LAST_CHANGE_USER_INDEX, transaction), LAST_CHANGE_USER_INDEX, transaction);
            copy.setField(getField(LOG_CREATION_DAY_INDEX, transaction), LOG_CREATION_DAY_INDEX, transaction);
            copy.setField(getField(LAST_CHANGE_DAY_INDEX, transaction), LAST_CHANGE_DAY_INDEX, transaction);
            copy.setField(getField(LOG_CREATION_TIME_INDEX, transaction), LOG_CREATION_TIME_INDEX, transaction);
            copy.setField(getField(LAST_CHANGE_TIME_INDEX, transaction), LAST_CHANGE_TIME_INDEX, transaction);
            copy.setField(PersistentMediaDocument.createCopy((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), taskNodeOID), DESCRIPTION_INDEX, transaction);
            copy.setField(getField(LOG_ID_INDEX, transaction), LOG_ID_INDEX, transaction);
            copy.setField(taskNodeOID, TASK_NODE_OID_INDEX, transaction);
		}

		//
		// Getter & Setter
		//

		/**
		 * @return the user who created the log
		 */
		public LogUser getLogCreationUser() {
            Transaction transaction = Transaction.current();
            return (LogUser) getField(LOG_CREATION_USER_INDEX, transaction);
		}

		/**
		 * @return the user who last changed the log
		 */
		public LogUser getLastChangeUser() {
            Transaction transaction = Transaction.current();
            return (LogUser) getField(LAST_CHANGE_USER_INDEX, transaction);
		}

		@NotNull
        Date getLogCreationDay() {
            Transaction transaction = Transaction.current();
            return (Date) getField(LOG_CREATION_DAY_INDEX, transaction);
		}

		@NotNull
        Date getLastChangeDay() {
            Transaction transaction = Transaction.current();
            return (Date) getField(LAST_CHANGE_DAY_INDEX, transaction);
		}

		@NotNull
        TimeOfDay getLogCreationTime() {
            Transaction transaction = Transaction.current();
            return (TimeOfDay) getField(LOG_CREATION_TIME_INDEX, transaction);
		}

		@NotNull
        TimeOfDay getLastChangeTime() {
            Transaction transaction = Transaction.current();
            return (TimeOfDay) getField(LAST_CHANGE_TIME_INDEX, transaction);
		}

		int getLogID() {
            Transaction transaction = Transaction.current();
            return (Integer) getField(LOG_ID_INDEX, transaction);
		}

		//
		// Description MediaDocument
		//

		public MediaDocument getDescription() {
            Transaction transaction = Transaction.current();
            return PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction));
		}

		/**
		 * Trims the document and stores updateBy's result under the owner's OID, so the owner OID
		 * must already be set, as every constructor that calls this does.
		 */
		public void setDescription(MediaDocument document) {
            Transaction transaction = Transaction.current();
			document.trimLast();
            setField(PersistentMediaDocument.updateBy((PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), document, (Long) getField(TASK_NODE_OID_INDEX, transaction)), DESCRIPTION_INDEX, transaction);
		}

		/**
		 * Each user is sent as a view while the user still exists and as a name otherwise, see
		 * LogUser.getUserOrName.
		 */
		public TaskLogContainer createContainer() {
            Transaction transaction = Transaction.current();
            return new TaskLogContainer(((LogUser) getField(LOG_CREATION_USER_INDEX, transaction)).getUserOrName(), ((LogUser) getField(LAST_CHANGE_USER_INDEX, transaction)).getUserOrName(), getLogCreationDay(),
                    getLastChangeDay(), getLogCreationTime(), getLastChangeTime(), getDescription(), (Integer) getField(LOG_ID_INDEX, transaction));
		}

		//
		// Listener
		//

		public void register(ListenerRegistrationHelper helper) {
            // Registers the live users behind both LogUsers; a name-only LogUser registers
            // nothing.
            Transaction transaction = Transaction.current();
            ((LogUser) getField(LOG_CREATION_USER_INDEX, transaction)).register(helper);
            ((LogUser) getField(LAST_CHANGE_USER_INDEX, transaction)).register(helper);
		}

		public void subjectKilled(User deadUser) {
            // Turns either LogUser into a name-only entry if it held the killed user.
            Transaction transaction = Transaction.current();
            ((LogUser) getField(LOG_CREATION_USER_INDEX, transaction)).subjectKilled(deadUser);
            ((LogUser) getField(LAST_CHANGE_USER_INDEX, transaction)).subjectKilled(deadUser);
		}

		//
		// XML
		//

		void writeXML(LNElement logNode) {
            // Writes the newer attribute names. Days and times are encoded with Encodings, users
            // in LogUser's prefixed string form.
            Transaction transaction = Transaction.current();
            logNode.setAttribute("logCreationUser", ((LogUser) getField(LOG_CREATION_USER_INDEX, transaction)).toPersistent());
            logNode.setAttribute("lastChangeUser", ((LogUser) getField(LAST_CHANGE_USER_INDEX, transaction)).toPersistent());
            logNode.setAttribute("logCreationDate", Encodings.encodeToXML((Data) getField(LOG_CREATION_DAY_INDEX, transaction)));
            logNode.setAttribute("lastChangeDate", Encodings.encodeToXML((Data) getField(LAST_CHANGE_DAY_INDEX, transaction)));
            logNode.setAttribute("logCreationTimeOfDay", Encodings.encodeToXML((Data) getField(LOG_CREATION_TIME_INDEX, transaction)));
            logNode.setAttribute("lastChangeTimeOfDay", Encodings.encodeToXML((Data) getField(LAST_CHANGE_TIME_INDEX, transaction)));
            logNode.setAttribute("logID", XMLUtil.toString(((Integer) getField(LOG_ID_INDEX, transaction)).intValue()));

            PersistentMediaDocument.fillXMLElement(logNode, (PersistentMediaDocument) getField(DESCRIPTION_INDEX, transaction), "description");
		}

    	/**
    	 * Reads users from their prefixed strings and accepts two formats: if logCreationDay is
    	 * present both days use the legacy decoder, otherwise logCreationDate and lastChangeDate
    	 * are decoded. Times are chosen the same way, by whether logCreationTime is present.
    	 */
    	private void readXML(LNElement nodeForLog, long taskNodeOID) {
            Transaction transaction = Transaction.current();
			setField(new LogUser(nodeForLog.getValue("logCreationUser")), LOG_CREATION_USER_INDEX, transaction);
			setField(new LogUser(nodeForLog.getValue("lastChangeUser")), LAST_CHANGE_USER_INDEX, transaction);
			if (XMLUtil.containsAttribute(nodeForLog, "logCreationDay")) {
				setField(LisaTimeLegacyUtil.decodeDayToDate(XMLUtil.getString(nodeForLog, "logCreationDay")), LOG_CREATION_DAY_INDEX, transaction);
                setField(LisaTimeLegacyUtil.decodeDayToDate(XMLUtil.getString(nodeForLog, "lastChangeDay")), LAST_CHANGE_DAY_INDEX, transaction);
			} else {
                setField((Date) Encodings.decodeFromXML(XMLUtil.getString(nodeForLog, "logCreationDate")), LOG_CREATION_DAY_INDEX, transaction);
                setField((Date) Encodings.decodeFromXML(XMLUtil.getString(nodeForLog, "lastChangeDate")), LAST_CHANGE_DAY_INDEX, transaction);
			}
			if (XMLUtil.containsAttribute(nodeForLog, "logCreationTime")) {
                setField(LisaTimeLegacyUtil.decodeLisaTimeToTimeOfDayData(XMLUtil.getString(nodeForLog, "logCreationTime")), LOG_CREATION_TIME_INDEX, transaction);
                setField(LisaTimeLegacyUtil.decodeLisaTimeToTimeOfDayData(XMLUtil.getString(nodeForLog, "lastChangeTime")), LAST_CHANGE_TIME_INDEX, transaction);
			} else {
                setField((TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(nodeForLog, "logCreationTimeOfDay")), LOG_CREATION_TIME_INDEX, transaction);
                setField((TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(nodeForLog, "lastChangeTimeOfDay")), LAST_CHANGE_TIME_INDEX, transaction);
			}
            setField(XMLUtil.getInteger(nodeForLog, "logID"), LOG_ID_INDEX, transaction);
            setField(taskNodeOID, TASK_NODE_OID_INDEX, transaction);
            // The description is read after the owner OID is set and uses the same OID.
            setField(PersistentMediaDocument.fromXMLElement(nodeForLog, "description", null, taskNodeOID), DESCRIPTION_INDEX, transaction);
		}

//region LN-GENERATED

        public Object _ln_getFieldValue(int index) {
            // Cases follow Log's index constants.
            switch (index) {
                case 0: // logCreationUser
                    return logCreationUser;
                case 1: // lastChangeUser
                    return lastChangeUser;
                case 2: // logCreationDay
                    return logCreationDay;
                case 3: // lastChangeDay
                    return lastChangeDay;
                case 4: // logCreationTime
                    return logCreationTime;
                case 5: // lastChangeTime
                    return lastChangeTime;
                case 6: // description
                    return description;
                case 7: // logID
                    return logID;
                case 8: // taskNodeOID
                    return taskNodeOID;
            }
            throw new IllegalStateException("wrong index: " + index);
        }

        public void _ln_setFieldValue(int index, Object value) {
            switch (index) {
                case 0: // logCreationUser
                    logCreationUser = (LogUser) value;
                    return;
                case 1: // lastChangeUser
                    lastChangeUser = (LogUser) value;
                    return;
                case 2: // logCreationDay
                    logCreationDay = (Date) value;
                    return;
                case 3: // lastChangeDay
                    lastChangeDay = (Date) value;
                    return;
                case 4: // logCreationTime
                    logCreationTime = (TimeOfDay) value;
                    return;
                case 5: // lastChangeTime
                    lastChangeTime = (TimeOfDay) value;
                    return;
                case 6: // description
                    description = (PersistentMediaDocument) value;
                    return;
                case 7: // logID
                    logID = (Integer) value;
                    return;
                case 8: // taskNodeOID
                    taskNodeOID = (Long) value;
                    return;
            }
            throw new IllegalStateException("wrong index: " + index);
        }

        @Override
        public int _ln_getFieldCount() {
            return 9;
        }

        public String _ln_getFieldName(int index) {
            switch (index) {
                case 0: // logCreationUser
                    return "logCreationUser";
                case 1: // lastChangeUser
                    return "lastChangeUser";
                case 2: // logCreationDay
                    return "logCreationDay";
                case 3: // lastChangeDay
                    return "lastChangeDay";
                case 4: // logCreationTime
                    return "logCreationTime";
                case 5: // lastChangeTime
                    return "lastChangeTime";
                case 6: // description
                    return "description";
                case 7: // logID
                    return "logID";
                case 8: // taskNodeOID
                    return "taskNodeOID";
            }
            throw new IllegalStateException("wrong index: " + index);
        }

        public boolean _ln_isSwappedField(int index) {
            switch (index) {
                case 0: // logCreationUser
                    return false;
                case 1: // lastChangeUser
                    return false;
                case 2: // logCreationDay
                    return false;
                case 3: // lastChangeDay
                    return false;
                case 4: // logCreationTime
                    return false;
                case 5: // lastChangeTime
                    return false;
                case 6: // description
                    return false;
                case 7: // logID
                    return false;
                case 8: // taskNodeOID
                    return false;
            }
            throw new IllegalStateException("wrong index: " + index);
        }

        /**
         * Unlike TaskNode.getField, no offset is added to the index.
         */
        private Object getField(int fieldIndex, Transaction transaction) {
            return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex, transaction);
        }

        private void setField(Object value, int fieldIndex, Transaction transaction) {
            _ln_getChangeManager(transaction).setFieldValue(this, fieldIndex, value, transaction);
        }

        private Object getSwapField(int fieldIndex, Transaction transaction) {
            return transaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
        }

        private void setSwapField(Object value, int fieldIndex, Transaction transaction) {
            transaction.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
        }

        public Log(@SuppressWarnings("unused") LogConstructorElement element) {
            super(element);
        }

        public Log(@SuppressWarnings("unused") InstanceConstructorElement element) {
            super(element);
        }

//endregion

    }

//endregion


//region INNER CLASS USER

    @Persistent
	public static class LogUser extends DefaultPersistentObject implements DefaultObjectGraphMember {

			/*
			 * Prefixes for persistent encoding
			 */
			private static String USER_OID_PREFIX = "userOID_";
			/**
			 * toPersistent prepends one of these prefixes and the String constructor strips it
			 * again. Example: a user with OID 42 is written as userOID_42.
			 */
			private static String USER_NAME_PREFIX = "userName_";

			/**
			 * Holds either a live user or, without one, a name; the constructors clear both fields
			 * before setting one.
			 */
			private User user;
			private String userName;

			private static int USER_INDEX = 0;
			private static int USER_NAME_INDEX = 1;

			private static int EXTRA_INDEX = 2;

			/**
			 * Clears both fields, then stores the user; the name stays null.
			 */
			LogUser(User user_) {
                super();
                Transaction transaction = Transaction.current();

                setField(null, USER_INDEX, transaction);
                setField(null, USER_NAME_INDEX, transaction);

                setField(user_, USER_INDEX, transaction);
			}

			/**
			 * A view is resolved to its User by OID and takes precedence over the name; without a
			 * view the given name is stored.
			 */
			LogUser(IdentifiableView userView, String userName_) {
                super();
                Transaction transaction = Transaction.current();

                setField(null, USER_INDEX, transaction);
                setField(null, USER_NAME_INDEX, transaction);

				if (userView != null) {
                    setField((User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(userView.getObjectID()), USER_INDEX, transaction);
				} else {
                    setField(userName_, USER_NAME_INDEX, transaction);
				}
			}

			/**
			 * Decodes toPersistent's form. userOID_ followed by digits resolves the user through
			 * XMLRestoreContext, except for the legacy consultant user in the legacy case, which
			 * is stored under the user model's old name. Any other string has the name prefix's
			 * length cut off and keeps the rest as the name. Example: userName_X gives X.
			 * Non-digits after userOID_ make Long.parseLong throw NumberFormatException.
			 */
			LogUser(String persistent) {
                super();
                Transaction transaction = Transaction.current();

                setField(null, USER_INDEX, transaction);
                setField(null, USER_NAME_INDEX, transaction);

				if (persistent.startsWith(USER_OID_PREFIX)) {
					long oid = Long.parseLong(persistent.substring(USER_OID_PREFIX.length()));
					if (!LNConsultantUserLegacy.isLegacyCase() || !LNConsultantUserLegacy.isLNConsultantUser(Long.valueOf(oid))) {
                        setField((User) XMLRestoreContext.getIdentifiableThrowRuntimeException(oid), USER_INDEX, transaction);
					} else {
						String name = ModelRoot.current().getUserModel().getOldLNConsultantUserName().getGlobalName().stringValue();
                        setField(name, USER_NAME_INDEX, transaction);
					}
				} else {
                    setField(persistent.substring(USER_NAME_PREFIX.length()), USER_NAME_INDEX, transaction);
				}
			}

			//
			// Listener
			//

			public void register(ListenerRegistrationHelper helper) {
                Transaction transaction = Transaction.current();
                if (getField(USER_INDEX, transaction) != null) {
                    helper.register((User) getField(USER_INDEX, transaction));
				}
			}

			/**
			 * When the killed user is the one held here, keeps that user's name from its view and
			 * drops the reference, so containers and XML output fall back to the name.
			 */
			public void subjectKilled(User deadUser) {
                Transaction transaction = Transaction.current();
                if (Util.equals((User) getField(USER_INDEX, transaction), deadUser)) {
                    setField(deadUser.createIdentifiableView(true).getName(), USER_NAME_INDEX, transaction);
                    setField(null, USER_INDEX, transaction);
				}
			}

			/**
			 * Returns an IdentifiableView while a user is held, otherwise the stored name.
			 */
			Object getUserOrName() {
                Transaction transaction = Transaction.current();
                if (getField(USER_INDEX, transaction) != null) {
                    return ((User) getField(USER_INDEX, transaction)).createIdentifiableView();
				}
				return (String) getField(USER_NAME_INDEX, transaction);
			}

			/**
			 * Encodes the user as its OID or, without a user, as its name, each with its prefix.
			 */
			public String toPersistent() {
                Transaction transaction = Transaction.current();
                if (getField(USER_INDEX, transaction) != null) {
                    return USER_OID_PREFIX + ((User) getField(USER_INDEX, transaction)).getObjectID();
				}
				// A null name is written as the text null after the prefix, by string
				// concatenation.
				return USER_NAME_PREFIX + (String) getField(USER_NAME_INDEX, transaction);
			}

//region LN-GENERATED

            public Object _ln_getFieldValue(int index) {
                // Cases follow USER_INDEX and USER_NAME_INDEX.
                switch (index) {
                    case 0: // user
                        return user;
                    case 1: // userName
                        return userName;
                }
                throw new IllegalStateException("wrong index: " + index);
            }

            public void _ln_setFieldValue(int index, Object value) {
                switch (index) {
                    case 0: // user
                        user = (User) value;
                        return;
                    case 1: // userName
                        userName = (String) value;
                        return;
                }
                throw new IllegalStateException("wrong index: " + index);
            }

            @Override
            public int _ln_getFieldCount() {
                return 2;
            }

            public String _ln_getFieldName(int index) {
                switch (index) {
                    case 0: // user
                        return "user";
                    case 1: // userName
                        return "userName";
                }
                throw new IllegalStateException("wrong index: " + index);
            }

            public boolean _ln_isSwappedField(int index) {
                switch (index) {
                    case 0: // user
                        return false;
                    case 1: // userName
                        return false;
                }
                throw new IllegalStateException("wrong index: " + index);
            }

            /**
             * No offset is added to the index.
             */
            private Object getField(int fieldIndex, Transaction transaction) {
                return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex, transaction);
            }

            private void setField(Object value, int fieldIndex, Transaction transaction) {
                _ln_getChangeManager(transaction).setFieldValue(this, fieldIndex, value, transaction);
            }

            private Object getSwapField(int fieldIndex, Transaction transaction) {
                return transaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
            }

            private void setSwapField(Object value, int fieldIndex, Transaction transaction) {
                transaction.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
            }

            public LogUser(@SuppressWarnings("unused") LogConstructorElement element) {
                super(element);
            }

            public LogUser(@SuppressWarnings("unused") InstanceConstructorElement element) {
                super(element);
            }

//endregion

		}

//endregion

}
