/*
 * Collects the changes reported for one task node through listener callbacks and, when the node is
 * done, sends at most one notification mail of a single kind. Each callback merges its change into
 * one mail type and records the affected users or finished milestones in instance sets. Calling
 * done checks that there is a change and that the mail account is activated, groups every
 * recipient's UI locale into a map, and picks a sender for the collected type. One listener
 * therefore serves a single round of changes, with the callbacks coming before done.
 */
package com.calnolio.sarah.database.model.task.taskNodeMailUpdate;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.sarah.database.model.task.TaskMilestone;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.TaskNodeUpdateListener;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;

public class TaskNodeMailUpdateListener implements TaskNodeUpdateListener<TaskMilestone> {

	/**
	 * Ordered kinds of mail, where the priority decides which kind survives when several changes
	 * occur in one round.
	 */
	private enum MailType{
		NO_EMAIL(0), WATCHER_OR_ASSIGNED_USERS_CHANGED(1), MILESTONE_FINISHED(2), STATE_CHANGED(3), 
		STATE_CHANGED_AND_MILESTONE_FINISHED(4), TASK_NODE_CREATED(5), TASK_NODE_KILLED(6);
		
		private final int priority;
		
		private MailType(int priority) {
			this.priority = priority;
		}
		
		/**
		 * Returns whichever type has the higher priority, except that a state change and a
		 * finished milestone join into the combined type. For example STATE_CHANGED (3) merged
		 * with MILESTONE_FINISHED (2) gives STATE_CHANGED_AND_MILESTONE_FINISHED (4), while
		 * STATE_CHANGED merged with TASK_NODE_CREATED (5) gives TASK_NODE_CREATED.
		 */
		private MailType merge(MailType other) {
			if ((this == STATE_CHANGED && other == MILESTONE_FINISHED) 
					|| (this == MILESTONE_FINISHED && other == STATE_CHANGED)) {
				return STATE_CHANGED_AND_MILESTONE_FINISHED;
			}
			
			return other.priority > priority ? other : this;
		}
	}
	
	
	/**
	 * Starts at NO_EMAIL, and every callback raises it only through merge, so a lower-priority
	 * change never replaces a higher one.
	 */
	private MailType mailType = MailType.NO_EMAIL;
	
	private final Set<User> newlyAssignedUsers = new HashSet<User>();
	private final Set<User> unassignedUsers = new HashSet<User>();
	
	private final Set<User> newWatchers = new HashSet<User>();
	private final Set<User> removedWatchers = new HashSet<User>();
	
	private final Set<TaskMilestone> finishedMilestones = new HashSet<TaskMilestone>();
	
	/**
	 * Passed to every sender, and replaced by the stored-and-reloaded copy before a STATE_CHANGED
	 * mail.
	 */
	private MediaDocument document;
	
	/**
	 * Holds the old state from the latest stateChanged call, or null if the state did not change.
	 */
	private TaskState previousState = null;
	
	/**
	 * Sender used for NO_EMAIL, so createMailSender always returns a sender on which send can be
	 * called.
	 */
	private final TaskNodeMailSender emptyMailSender = new TaskNodeMailSender() {
		
		@Override
		public void send() {
			// Intentionally left blank
		}
	};
	
	/**
	 * Builds a listener that has no document, sets the killed type directly without merging it,
	 * and runs done at once. The node's current state is passed as the old state as well. Nothing
	 * happens unless the model is initialized.
	 */
	public static void taskNodeKilled(TaskNode taskNode) {
		if (AbstractModelRoot.isModelInitialized()) {
			TaskNodeMailUpdateListener listener = new TaskNodeMailUpdateListener(false, null);
			listener.mailType=MailType.TASK_NODE_KILLED;
			listener.done(taskNode, taskNode.getState());
		}
	}
	
	/**
	 * Flattens users and groups into a set of users, adding each group's transitive active users.
	 * Any holder that is not a User is cast to UserGroup, and the set removes duplicates.
	 */
	static Set<User> collectUsers(List<? extends PermissionHolder> holders) {
		Set<User> users = new HashSet<User>();
		
		for (PermissionHolder holder : holders) {
			if (holder instanceof User) {
				users.add((User) holder);
			} else {
				users.addAll(((UserGroup) holder).getTransitiveActiveUsers());
			}
		}
		
		return users;
	}
	
	
	public TaskNodeMailUpdateListener(boolean isNewCreatedTaskNode, MediaDocument document) {
		if (isNewCreatedTaskNode) {
			// Merging into NO_EMAIL gives TASK_NODE_CREATED, which outranks every other type
			// except TASK_NODE_KILLED.
			mailType = mailType.merge(MailType.TASK_NODE_CREATED);
		}
		this.document = document;
	}

	@Override
	public void nameChanged(NameData oldName, NameData newName) {
		// Nothing to do
	}

	@Override
	public void priorityChanged(byte oldPriority, byte newPriority) {
		// Intentionally left blank
	}

	@Override
	public void maturityDayRangeChanged(DateInterval oldMaturityDayRange,
			DateInterval newMaturityDayRange) {
		// Nothing to do
	}

	@Override
	public void stateChanged(TaskState oldState, TaskState newState) {
		previousState = oldState; 
		mailType = mailType.merge(MailType.STATE_CHANGED);
	}

	@Override
	public void assignedUsersChanged(List<? extends PermissionHolder> oldList,
			List<? extends PermissionHolder> newList) {
		
		Set<User> oldUsers = collectUsers(oldList);
		Set<User> newUsers = collectUsers(newList);
		
		// Keeps users in the new list but not the old one. For example old {A,B} and new {B,C}
		// give newly assigned {C} and unassigned {A}.
		newlyAssignedUsers.addAll(newUsers);
		for (User user : oldUsers) {
			newlyAssignedUsers.remove(user);
		}
		
		unassignedUsers.addAll(oldUsers);
		for (User user : newUsers) {
			unassignedUsers.remove(user);
		}
		
		if (!newlyAssignedUsers.isEmpty() || !unassignedUsers.isEmpty()) {
			mailType = mailType.merge(MailType.WATCHER_OR_ASSIGNED_USERS_CHANGED);
		}
	}

	@Override
	public void watchersChanged(List<? extends PermissionHolder> oldList,
			List<? extends PermissionHolder> newList) {
		
		Set<User> currentWatchers = collectUsers(newList);
		Set<User> previousWatchers = collectUsers(oldList);
		
		// Same difference as for assigned users: current minus previous gives the new watchers,
		// and previous minus current gives the removed ones.
		this.newWatchers.addAll(currentWatchers);
		for (User user : previousWatchers) {
			this.newWatchers.remove(user);
		}
		
		this.removedWatchers.addAll(previousWatchers);
		for (User user : currentWatchers) {
			this.removedWatchers.remove(user);
		}
		
		if (!this.newWatchers.isEmpty() || !this.removedWatchers.isEmpty()) {
			mailType = mailType.merge(MailType.WATCHER_OR_ASSIGNED_USERS_CHANGED);
		}
	}

	@Override
	public void descriptionChanged(MediaDocument oldDocument, MediaDocument newDocument) {
		// Nothing to do
	}

	@Override
	public void logListChanged(List oldList, List newList) {
		// Nothing to do
	}

	@Override
	public void milestonesChanged(Set<TaskMilestone> oldMilestones, Set<TaskMilestone> newMilestones) {
		// A milestone counts as newly finished when it is finished now and was either missing from
		// the old set (matched by id) or not finished there.
		for (TaskMilestone newMilestone : newMilestones) {
			if (!newMilestone.isFinished()) {
				continue;
			}

			TaskMilestone oldMilestone = findMilestone(oldMilestones, newMilestone.getId());
			if (oldMilestone == null || !oldMilestone.isFinished()) {
				finishedMilestones.add(newMilestone);
			}
		}
		
		if (!finishedMilestones.isEmpty()) {
			mailType = mailType.merge(MailType.MILESTONE_FINISHED);
		}
	}

	@Override
	public void done(TaskNode taskNode, TaskState oldState) {
		// Mail is skipped when nothing changed or when the server's mail account is not activated.
		if (!hasChanges() || !ServerConfig.getInstance().getMailAccountConfig().isActivated()) {
			return;
		}
		
		// Keys are the distinct UI locales of all recipients, each mapped to a list that starts
		// out empty.
		Map<UITranslationService, List<MediaBlock>> uiLanguageMap = new HashMap<UITranslationService, List<MediaBlock>>();
		
		// Unassigned users and removed watchers are included, so people who lost their role still
		// get a locale entry.
		addLocaleEntries(collectUsers(taskNode.getAssignedUsersAndGroups()), uiLanguageMap);
		addLocaleEntries(unassignedUsers, uiLanguageMap);
		
		addLocaleEntries(collectUsers(taskNode.getWatcherList()), uiLanguageMap);
		addLocaleEntries(removedWatchers, uiLanguageMap);
		
		// No mail when both the current and the old state have the value 2
		if (taskNode.getState().byteValue() == 2 && oldState.byteValue() == 2) {
			return;
		}
		
		// Only now is the sender chosen from the merged mail type, after all callbacks have run.
		TaskNodeMailSender mailSender = createMailSender(taskNode, uiLanguageMap);
		mailSender.send();
	}
	
	private TaskNodeMailSender createMailSender(TaskNode taskNode, 
			Map<UITranslationService, List<MediaBlock>> uiLanguageMap) {
		
		TaskNodeMailSender mailSender;
		
		switch (mailType) {
		case TASK_NODE_CREATED:
			// For a newly created node, the added assignees and watchers are emptied before they
			// reach the created-node sender.
			newlyAssignedUsers.clear();
			newWatchers.clear();
			mailSender = new TaskNodeCreatedMailSender(newlyAssignedUsers, unassignedUsers,
					newWatchers, removedWatchers, uiLanguageMap, previousState, document, taskNode, null);
			break;
		case STATE_CHANGED:
			// Stores the document under the task node's object ID, reads it back as the document
			// to mail, and then deletes the stored copy.
			PersistentMediaDocument persistentDoc = PersistentMediaDocument.updateBy(null, document, taskNode.getObjectID());
			document = PersistentMediaDocument.toMediaDocument(persistentDoc);
			PersistentMediaDocument.delete(persistentDoc);
			mailSender = new StateChangedMailSender(newlyAssignedUsers, unassignedUsers, 
					newWatchers, removedWatchers, uiLanguageMap, previousState, document, taskNode, null);
			break;
		case STATE_CHANGED_AND_MILESTONE_FINISHED:
			// Only the two milestone senders receive the finished milestones, and all other
			// senders get null.
			mailSender = new StateChangedAndMilestoneFinishedMailSender(newlyAssignedUsers, unassignedUsers, 
					newWatchers, removedWatchers, uiLanguageMap, previousState, document, 
					taskNode, finishedMilestones);
			break;
		case WATCHER_OR_ASSIGNED_USERS_CHANGED:
			mailSender = new AssignedAndWatchersChangedMailSender(newlyAssignedUsers, unassignedUsers, 
					newWatchers, removedWatchers, uiLanguageMap, previousState, document, taskNode, null);
			break;
		case MILESTONE_FINISHED:
			mailSender = new MilestoneFinishedMailSender(newlyAssignedUsers, unassignedUsers, 
					newWatchers, removedWatchers, uiLanguageMap, previousState, document, 
					taskNode, finishedMilestones);
			break;
		case TASK_NODE_KILLED:
			mailSender = new TaskNodeKilledMailSender(newlyAssignedUsers, unassignedUsers,
					newWatchers, removedWatchers, uiLanguageMap, previousState, document,
					taskNode, null);
			break;
		case NO_EMAIL:
			mailSender = emptyMailSender;
			break;
		default:
			throw new IllegalArgumentException("unknown mailType: "+mailType);
		}
		
		return mailSender;
	}

	private void addLocaleEntries(Collection<User> users, Map<UITranslationService, List<MediaBlock>> uiLanguageMap) {
		// Adds one key per distinct locale, and keys already present keep their existing list.
		for (User user : users) {
			UITranslationService locale = user.getUILanguage().getUILocale();
			if (!uiLanguageMap.containsKey(locale)) {
				uiLanguageMap.put(locale, new ArrayList<MediaBlock>());
			}
		}
	}

	/**
	 * True when a mail type was set or any of the user difference sets is non-empty.
	 */
	private boolean hasChanges() {
		if (mailType != MailType.NO_EMAIL) {
			return true;
		}
		
		if (!newlyAssignedUsers.isEmpty() || !unassignedUsers.isEmpty()) {
			return true;
		}
		
		if (!newWatchers.isEmpty() || !removedWatchers.isEmpty()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Linear search by id that returns the first match, or null when no milestone has that id.
	 */
	private TaskMilestone findMilestone(Set<TaskMilestone> milestones, int id) {
		for (TaskMilestone milestone : milestones) {
			if (id == milestone.getId()) {
				return milestone;
			}
		}
		return null;
	}
}
