/*
 * Builds and dispatches the notification sent when milestones of a task node are finished. The
 * subject is assembled with a UITextBlockGlobalBuilder from the task name, a " - " separator and a
 * milestone part. It is then stored under each translation service. Only after that are the
 * milestone media blocks created and sent to the assigned users and watchers.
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
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;

/**
 * This class sends an Mail to the assigned and watching Users and Groups if one Milestone(s) were finished.
 * 
 * 
 */
public class MilestoneFinishedMailSender extends AbstractTaskNodeMailSender {

	MilestoneFinishedMailSender(Set<User> assignedUser, Set<User> assignedGroups, Set<User> watchingUser,
			Set<User> watchingGroups, Map<UITranslationService, List<MediaBlock>> messageContentTranslations,
			TaskState oldTaskState, MediaDocument oldTaskDescription, TaskNode taskNode,
			Set<TaskMilestone> finishedMilestones) {
		super(assignedUser, assignedGroups, watchingUser, watchingGroups, messageContentTranslations, oldTaskState,
				oldTaskDescription, taskNode, finishedMilestones);
	}

	@Override
	protected void doSend() {
		getSubjectTranslations().clear();

		UITextBlockGlobalBuilder translationBuilder = UITextBlockGlobalBuilder.create();
		translationBuilder.append(UITextBlock.textDE(
				"Aufgabe '%1'")
				.param("%1", getTaskNode().getNameData())
				.build()).append(" - ");

		// Only a set of exactly one milestone puts that milestone's description into the subject.
		// Two or more milestones, and also an empty set, fall to the plural text. For example,
		// three milestones on task X give "Aufgabe 'X' - Meilensteine erledigt".
		if (getFinishedMilestones().size() == 1) {
			translationBuilder.append(UITextBlock.textDE(
					"Meilenstein '%1' erledigt")
					.param("%1", getFinishedMilestones().iterator().next().getDescription())
					.build());
		} else {
			translationBuilder.append(UIText.DE("Meilensteine erledigt"));
		}
		// toUITextBlock is called once per key, after all appends are done, so every translation
		// service gets the complete subject.
		for (UITranslationService uiTextService : getMessageContentTranslations().keySet()) {
			getSubjectTranslations().put(uiTextService, translationBuilder.toUITextBlock());
		}

		createMediaBlocksForFinishedMilestones();
		sendToAssignedAndWatchers();
	}
}
