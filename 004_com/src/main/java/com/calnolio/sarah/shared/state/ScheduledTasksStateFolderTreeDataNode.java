package com.calnolio.sarah.shared.state;

import com.calnolio.sarah.shared.SarahKeys;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * The folder of the ScheduledTasks state; its children are the views of the planned and executed
 * tasks. The client shows it in the StateDPSection.
 */
public class ScheduledTasksStateFolderTreeDataNode extends StateFolderTreeDataNode {

	public ScheduledTasksStateFolderTreeDataNode(long id, @NotNull NameData nameData) {
		super(id, nameData, SarahKeys.Constants.StateType.ScheduledTasks);
	}

	@Override
	public String getDPSectionClassName() {
		return "com.calnolio.sarah.client.state.StateDPSection";
	}
}
