/*
 * Builds and dispatches the notification for a newly created task node, with separate body texts
 * for assignees and for watchers. The body names the current user as creator only when
 * isUserDependend is true. Assignees and watchers are handled in two independent passes, and each
 * pass is skipped when its list on the task node is empty. Each pass puts the subject under every
 * translation service, creates media blocks from its own body and sends.
 */
package com.calnolio.sarah.database.model.task.taskNodeMailUpdate;

import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.sarah.database.model.task.TaskMilestone;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;

/**
 * This class sends an Mail to the assigned and watching Users and Groups after a Task(Node) was created.
 * 
 * 
 */
public class TaskNodeCreatedMailSender extends AbstractTaskNodeMailSender {

	TaskNodeCreatedMailSender(Set<User> assignedUser, Set<User> assignedGroups, Set<User> watchingUser,
			Set<User> watchingGroups, Map<UITranslationService, List<MediaBlock>> messageContentTranslations,
			TaskState oldTaskState, MediaDocument oldTaskDescription, TaskNode taskNode,
			Set<TaskMilestone> finishedMilestones) {
		super(assignedUser, assignedGroups, watchingUser, watchingGroups, messageContentTranslations, oldTaskState,
				oldTaskDescription, taskNode, finishedMilestones);
	}

	@Override
	protected void doSend() {
		getSubjectTranslations().clear();

		UIText mailSubject = UIText.textDE(
				"Neue Aufgabe '%1'")
				.param("%1", getTaskNode().getNameData())
				.build();
		// Both bodies are assigned in either branch below before use. The markup tags c_strong and
		// hyperlink in the texts wrap the creator name and the task name.
		UIText mailContentForAssignedAndGroups = null;
		UIText mailContentForWatchers = null;
		if (isUserDependend()) {
			// Name the current user as the creator of the task.
			mailContentForAssignedAndGroups = UIText.textDE(
					"<c_strong>%1</c_strong> hat die Aufgabe <hyperlink>%2</hyperlink> neu erstellt und Ihnen zur Bearbeitung zugeordnet.")
					.param("%1", UserModel.currentUser().getNameData())
					.param("%2", getTaskNode().getNameData())
					.build();
			mailContentForWatchers = UIText.textDE(
					"<c_strong>%1</c_strong> hat die Aufgabe <hyperlink>%2</hyperlink> neu erstellt und Ihnen zur Beobachtung zugeordnet.")
					.param("%1", UserModel.currentUser().getNameData())
					.param("%2", getTaskNode().getNameData())
					.build();
		} else {
			mailContentForAssignedAndGroups = UIText.textDE(
					"Die Aufgabe <hyperlink>%1</hyperlink> wurde neu erstellt und Ihnen zur Bearbeitung zugeordnet.")
					.param("%1", getTaskNode().getNameData())
					.build();
			mailContentForWatchers = UIText.textDE(
					"Die Aufgabe <hyperlink>%1</hyperlink> wurde neu erstellt und Ihnen zur Beobachtung zugeordnet.")
					.param("%1", getTaskNode().getNameData())
					.build();

		}

		// The subject map is cleared only once, at the start. Each pass puts the same subject
		// under the same keys, so the second pass overwrites them with equal values.
		if (!getTaskNode().getAssignedUsersAndGroups().isEmpty()) {
			for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
				getSubjectTranslations().put(uiTextService, mailSubject);
			}
			createMediaBlocksForTaskCreated(mailContentForAssignedAndGroups);
			// Between the two passes only the first two flags swap: (true, false, true) goes with
			// the assignee text, and (false, true, true) goes with the watcher text.
			sendToAssignedAndWatchers(true, false, true);
		}

		if (!getTaskNode().getWatcherList().isEmpty()) {
			for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
				getSubjectTranslations().put(uiTextService, mailSubject);
			}
			// When both lists are non-empty, the media blocks are built a second time here, from
			// the watcher text, after the assignee send has already run.
			createMediaBlocksForTaskCreated(mailContentForWatchers);
			sendToAssignedAndWatchers(false, true, true);
		}
	}
}
