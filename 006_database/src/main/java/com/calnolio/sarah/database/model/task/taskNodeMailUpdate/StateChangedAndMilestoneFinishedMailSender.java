/*
 * Builds and dispatches the notification for a task node whose state changed while milestones were
 * also finished. The subject joins "Aufgabe '<name>'" and "Neuer Status: <state>" with " - " in a
 * global text. It is stored under each translation service. Only then are the combined media
 * blocks created and sendToAssignedAndWatchers called.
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
 * This class sends an Mail to the assigned and watching Users and Groups if the State of the TaskNode was changed and a Milestone(s) was/were finished.
 * 
 * 
 */
public class StateChangedAndMilestoneFinishedMailSender extends AbstractTaskNodeMailSender {

	StateChangedAndMilestoneFinishedMailSender(Set<User> assignedUser, Set<User> assignedGroups,
			Set<User> watchingUser,
			Set<User> watchingGroups, Map<UITranslationService, List<MediaBlock>> messageContentTranslations,
			TaskState oldTaskState, MediaDocument oldTaskDescription, TaskNode taskNode,
			Set<TaskMilestone> finishedMilestones) {
		super(assignedUser, assignedGroups, watchingUser, watchingGroups, messageContentTranslations, oldTaskState,
				oldTaskDescription, taskNode, finishedMilestones);
	}

	@Override
	protected void doSend() {
		getSubjectTranslations().clear();

		// The subject is rebuilt on every pass, but nothing in it depends on the loop variable, so
		// every key gets equal text.
		for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
			// The state name is read from the task node as it is now, not from the old state given
			// to the constructor. For a node now in a state named S, the second part reads "Neuer
			// Status: S".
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

		createMediaBlocksForStateChangedAndFinishedMilestones();
		sendToAssignedAndWatchers();
	}

}
