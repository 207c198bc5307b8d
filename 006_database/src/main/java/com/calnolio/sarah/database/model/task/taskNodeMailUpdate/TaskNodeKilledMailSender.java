/*
 * Builds and dispatches the notification sent after a task node was killed. The killed-node media
 * blocks are created first. Then the subject "Aufgabe '<name>' gelöscht" is put under every
 * translation service that keys the message-content map. Finally sendToAssignedAndWatchers is
 * called with no flags.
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
 * This class sends an Mail to the assigned and watching Users and Groups after a Task(Node) was killed.
 * 
 * 
 */
public class TaskNodeKilledMailSender extends AbstractTaskNodeMailSender{


	TaskNodeKilledMailSender(Set<User> assignedUser, Set<User> assignedGroups, Set<User> watchingUser,
			Set<User> watchingGroups, Map<UITranslationService, List<MediaBlock>> messageContentTranslations,
			TaskState oldTaskState, MediaDocument oldTaskDescription, TaskNode taskNode,
			Set<TaskMilestone> finishedMilestones) {
		super(assignedUser, assignedGroups, watchingUser, watchingGroups, messageContentTranslations, oldTaskState,
				oldTaskDescription, taskNode, finishedMilestones);
	}

	@Override
	protected void doSend() {
		getSubjectTranslations().clear();
		createMediaBlocksForTaskNodeKilled();

		// One subject object is built once and shared by all keys. The name comes from the task
		// node as it stands when doSend runs.
		UIText mailSubject = UIText.textDE(
				"Aufgabe '%1' gel\u00f6scht")
				.param("%1", getTaskNode().getNameData())
				.build();
		for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
			getSubjectTranslations().put(uiTextService, mailSubject);
		}

		sendToAssignedAndWatchers();
	}

}
