/*
 * Builds and dispatches the notification for changed assignments or watchers of a task node.
 * doSend first clears the inherited subject map. It then puts one subject, "Neue Aufgabe '<task
 * name>'", under every translation service that keys the message-content map. Last it calls the
 * inherited media-block builder for this case and then sendToAssignedAndWatchers. All state lives
 * in the superclass; this class only fills it in that order.
 */
package com.calnolio.sarah.database.model.task.taskNodeMailUpdate;

import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.sarah.database.model.task.TaskMilestone;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;

/**
 * This class sends an Mail to the assigned and watching Users and Groups after the assignments or watchers of a Task(Node) were changed.
 * 
 * 
 */
public class AssignedAndWatchersChangedMailSender extends AbstractTaskNodeMailSender {

	/**
	 * Hands all nine arguments to the superclass unchanged and in the same order, so the
	 * superclass holds every value doSend later reads back through its getters.
	 */
	AssignedAndWatchersChangedMailSender(Set<User> assignedUser, Set<User> assignedGroups, Set<User> watchingUser,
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
		for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
			getSubjectTranslations().put(uiTextService, mailSubject);
		}

		createMediaBlocksForAssignmentsAndWatchersChanged();
		sendToAssignedAndWatchers();
	}

}
