/*
 * Holds the properties of the task shown in the detail panel under string keys. loadData fills
 * them from the server through the access bridge, and doCommitChanges sends edits back through the
 * task servlet under this section's lock. The current explorer node is captured in loadData and
 * then used by the access checks, the lock set and the milestone handling, so loadData must run
 * before them. Access is layered: full access comes from the project permission, arranger access
 * adds the assigned users, view access adds the project's view permission, and watcher access adds
 * the watchers.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.Nullable;

public class TaskNodeDPSectionModel extends AbstractLockDPSectionModel implements Localizable {

	private static final String priorityKey = "KEY_priority";
	private static final String maturityDayRangeKey = "KEY_maturityDayRange";
	private static final String stateKey = "KEY_state";
	private static final String taskTypeKey = "KEY_taskType";
	private static final String assignedUserListKey = "KEY_assignedUserList";
	private static final String watcherListKey = "KEY_watcherList";
	private static final String workLogListKey = "KEY_workLogList";
	private static final String mileStoneSetKey = "KEY_mileStoneSet";
	private static final String lastLogIdKey = "KEY_lastLogID";
	private static final String descriptionKey = "KEY_description";
	private static final String navigationPathKey = "KEY_navigationPath";
	private static final String taskableNavigationKey = "KEY_taskableNavigation";

	/**
	 * Flag kept beside the maturity range. After loading, the range property always holds a usable
	 * interval, and this flag says whether that interval counts.
	 */
	static final String hasMaturityDayRangeKey = "hasMaturityDayRange";
	private static final String stateChangeDescriptionKey = "stateChangeDescription";


	/**
	 * Set by loadData. It may be a link node, which getCurrentTaskTreeDataNode unwraps to its
	 * owner.
	 */
	private TreeDataNode currentNode;

	@Override
	protected boolean doCommitChanges() {
		// Only IdentifiableView entries of the two lists are sent. Other entries are dropped here,
		// and after a successful update they are dropped from the stored lists too.
		List<IdentifiableView> assignedUsers = new ArrayList<IdentifiableView>();
		for (Object userContainer : (List) get(assignedUserListKey)) {
			if (userContainer instanceof IdentifiableView) {
				assignedUsers.add((IdentifiableView) userContainer);
			}
		}

		List<IdentifiableView> watchers = new ArrayList<IdentifiableView>();
		for (Object watcherContainer : (List) get(watcherListKey)) {
			if (watcherContainer instanceof IdentifiableView) {
				watchers.add((IdentifiableView) watcherContainer);
			}
		}
		TaskTreeDataNode currentTaskNode = getCurrentTaskTreeDataNode();
		final DateInterval newMaturityDayRange;
		// With the flag off, the edited range is ignored and NIL is sent; loadData turns NIL back
		// into today's one-day range with the flag off.
		if ((Boolean) get(hasMaturityDayRangeKey) == true) {
			newMaturityDayRange = (DateInterval) get(maturityDayRangeKey);
		} else {
			newMaturityDayRange = DateInterval.NIL;
		}
		TaskNodeUpdateContainer updateData = TaskNodeUpdateContainer.createForDPSectionChanging(
				(Name) get("name"),
				(Byte) get(priorityKey),
				newMaturityDayRange,
				(Set) get(mileStoneSetKey),
				assignedUsers,
				watchers,
				(MediaDocument)get(descriptionKey),
				(List)get(workLogListKey),
				(MediaDocument) get(stateChangeDescriptionKey));
		try {
			// The update runs under this section's lock. On a ServerAccessException the error is
			// shown, the stored lists keep their unfiltered content and false is returned.
			ServletAccess.get(TaskNodeServlet.class, getLock(), true)
					.updateTaskNode(currentTaskNode.getObjectID(), updateData);
			set(assignedUserListKey, assignedUsers);
			set(watcherListKey, watchers);
			return true;
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return false;
		}

	}

	@Override
	public void set(String key, @Nullable Object propertyValue) {
		// A non-null milestone set is also copied into the current node when that node is a
		// milestone node, before the property itself is stored.
		if (mileStoneSetKey.equals(key)) {
			if(propertyValue!=null){
				if(currentNode instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode){
					((TaskTreeDataNode.TaskMilestoneTreeDataNode) currentNode).
							setMilestoneContainers((Set) propertyValue);
				}
			}
		}
		super.set(key, propertyValue);
	}

	@Override
	public void loadData() throws LoadDataException {
		currentNode = (TreeDataNode) context.getCurrentExplorerNode();
		// With no selected node nothing is loaded, and the previous values stay.
		if (currentNode == null) {
			return;
		}
		Map result = getAccessBridge().getPanelData(context, currentNode);
		set("name", result.get("name"));
		set(priorityKey, result.get(priorityKey));
		set(mileStoneSetKey, result.get(mileStoneSetKey));

		DateInterval newMaturityDayRange = (DateInterval) result.get(maturityDayRangeKey);
		// A NIL range is replaced by today as a one-day interval so the editor has a value, and
		// the flag records that no range is set.
		if (newMaturityDayRange.isNIL()) {
			set(maturityDayRangeKey, DateInterval.valueOf(Date.today()));
			set(hasMaturityDayRangeKey, false);
		} else {
			set(maturityDayRangeKey, newMaturityDayRange);
			set(hasMaturityDayRangeKey, true);
		}

		set(stateKey, result.get(stateKey));
		set(taskTypeKey, result.get(taskTypeKey));

		set(assignedUserListKey, result.get(assignedUserListKey));
		set(watcherListKey, result.get(watcherListKey));

		set(descriptionKey, result.get(descriptionKey));

		set(workLogListKey, result.get(workLogListKey));
		set(navigationPathKey, result.get(navigationPathKey));
		set(lastLogIdKey, result.get(lastLogIdKey));
		set(taskableNavigationKey, result.get(taskableNavigationKey));
		set(stateChangeDescriptionKey, null);
		// Cleared last, so the values just loaded are not treated as user edits.
		propHasChanged().set(false);
	}

	@Override
	public void activate() {
		// Registers for locale changes so that localeChanged runs when the UI language switches;
		// deactivate leaves this registration in place.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
	}

	@Override
	public void deactivate() {
	}

	public boolean hasFullAccess() {
		return com.calnolio.permission.SecurityManager.current().hasPermission(
				SarahPermissions.TreePermissions.create(getCurrentTaskTreeDataNode().getProjectOID(), true));
	}

	public boolean hasArrangerAccess() {
		// Full access implies arranger access; otherwise the current user must be found among the
		// assigned users.
		return hasFullAccess() || isUserInList((List) get(assignedUserListKey));
	}

	public boolean isFinished() {
		final TaskState taskState = (TaskState) get(stateKey);
		return (taskState.byteValue() == 2);
	}

	@Override
	public DPSectionMode getDPSectionMode() {
		// Read access when the node's delegate class marks it read-only or the user lacks full
		// access to the project.
		return (TaskNodeUtil.isReadOnlyTaskNode(getCurrentTaskTreeDataNode()) || !hasFullAccess()) ? DPSectionModel.DPSectionMode.READ_ACCESS : DPSectionModel.DPSectionMode.WRITE_ACCESS;
	}

	public TaskTreeDataNode getCurrentTaskTreeDataNode() {
		// A link node is replaced by its owner, which must be a TaskTreeDataNode; the permission
		// checks take the project ID from this result.
		if (currentNode instanceof LinkTreeDataNode) {
			return (TaskTreeDataNode) ((LinkTreeDataNode) currentNode).getOwner();
		} else {
			return (TaskTreeDataNode) currentNode;
		}
	}

	@Override
	public void localeChanged() {
		// Setting an empty list in between means the final set is not a repeat of the value
		// already stored.
		final Object workLogList = get(workLogListKey);
		set(workLogListKey, Collections.emptyList());
		set(workLogListKey, workLogList);
	}

	@Override
	protected Set<Long> getOIDsToLock() {
		// Uses the selected node itself, so for a link node the link's own ID is locked, not the
		// owner's.
		return Collections.singleton(currentNode.getObjectID());
	}

	int incrementLastLogId() {
		// Example: a stored 5 becomes 6, is written back and returned. The property must hold an
		// Integer.
		int currentID = (Integer) get(lastLogIdKey);
		currentID++;
		set(lastLogIdKey, currentID);
		return currentID;
	}

	Lock getLockHandle() {
		return getLock();
	}

	boolean hasViewAccess() {
		// Arranger access, or the project's permission created with false instead of the true used
		// by hasFullAccess.
		return hasArrangerAccess() ||
				com.calnolio.permission.SecurityManager.current().hasPermission(
						SarahPermissions.TreePermissions.create(getCurrentTaskTreeDataNode().getProjectOID(), false));
	}

	boolean hasWatcherAccess() {
		// Widest level: any view access, or the current user among the watchers.
		return hasViewAccess() || isUserInList((List) get(watcherListKey));
	}

	private boolean isUserInList(List identifiableViews) {
		final SarahAccessBridge accessBridge = getAccessBridge();
		final UserTreeDataNode user = accessBridge.getUser();
		// First looks for the user object itself. Then it checks whether any entry's object ID is
		// a key in the user's parent permission holders, so membership can also come through such
		// a holder. Every entry must be an IdentifiableView.
		if (identifiableViews.contains(user)) {
			return true;
		}
		for (Object identifiableView : identifiableViews) {
			final Long objectID = ((IdentifiableView) identifiableView).getObjectID();
			if (user.getParentPermissionHolders().containsKey(objectID)) {
				return true;
			}
		}
		return false;
	}

	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

}
