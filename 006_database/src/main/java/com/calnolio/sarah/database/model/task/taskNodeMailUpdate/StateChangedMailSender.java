/*
 * Builds and dispatches the notification for a task node whose state changed. Unlike the combined
 * state-and-milestone sender, the state-change media blocks are created right after the subject
 * map is cleared, before any subject is put. Each translation service key then gets a subject of
 * the form "Aufgabe '<name>' - Neuer Status: <state name>". sendToAssignedAndWatchers runs last.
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
 * This class sends an Mail to the assigned and watching Users and Groups if the State of the TaskNode was changed.
 * 
 * 
 */
public class StateChangedMailSender extends AbstractTaskNodeMailSender {

	StateChangedMailSender(Set<User> assignedUser, Set<User> assignedGroups, Set<User> watchingUser,
			Set<User> watchingGroups, Map<UITranslationService, List<MediaBlock>> messageContentTranslations,
			TaskState oldTaskState, MediaDocument oldTaskDescription, TaskNode taskNode, Set<TaskMilestone> finishedMilestones) {
		super(assignedUser, assignedGroups, watchingUser, watchingGroups, messageContentTranslations,
				oldTaskState, oldTaskDescription, taskNode, finishedMilestones);
	}

	@Override
	protected void doSend() {
		getSubjectTranslations().clear();
		createMediaBlocksForStateChanged();

		// Only keys of the message-content map receive a subject. The text is identical for each
		// key and takes the node's current state, not the old state handed to the constructor.
		for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
			UIText translation = UIText.textGlobal(
					"%1 - %2")
					.param("%1", UIText.textDE(
							"Aufgabe '%1'")
							.param("%1", getTaskNode().getNameData())
							.build())
					.param("%2", UIText.textDE(
							"Neuer Status: %1")
							.param("%1", getTaskNode().getState().getStateName())
							.build())
					.build();
			getSubjectTranslations().put(uiTextService, translation);
		}

		sendToAssignedAndWatchers();
	}
}
