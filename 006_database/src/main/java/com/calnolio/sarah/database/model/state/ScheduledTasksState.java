package com.calnolio.sarah.database.model.state;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionManager;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionTask;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.state.ScheduledTasksStateFolderTreeDataNode;
import com.calnolio.sarah.shared.state.StateFolderTreeDataNode;

import ln.base_data.text.NameData;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * The state of the planned and executed tasks of the DelayedExecutionManager. The tasks stay in the
 * manager, so this state keeps no fields and its XML element is empty.
 */
@Persistent
public class ScheduledTasksState extends DefaultPersistentObject implements State, DefaultObjectGraphMember {

	public ScheduledTasksState() {
	}

	/**
	 * The folder takes the state model's object id and folder name; one child per task, planned
	 * tasks first, then executed ones.
	 */
	@Override
	public StateFolderTreeDataNode createStateTreeDataNode(com.calnolio.permission.SecurityManager securityManager) {
		StateModel stateModel = ModelRoot.current().getStateModel();
		StateFolderTreeDataNode folder = new ScheduledTasksStateFolderTreeDataNode(stateModel.getObjectID(),
				(NameData) stateModel.getFolderName(SarahKeys.Constants.StateType.ScheduledTasks));
		DelayedExecutionManager manager = DelayedExecutionManager.getInstance();
		for (DelayedExecutionTask task : manager.getScheduledTasks()) {
			folder.addChild(task.createIdentifiableView());
		}
		for (DelayedExecutionTask task : manager.getExecutedTasks()) {
			folder.addChild(task.createIdentifiableView());
		}
		return folder;
	}

	@Override
	public void initByXMLElement(LNElement element) {
	}

	@Override
	public LNElement getLNXMLElement(String elementName) {
		return new LNElement(elementName);
	}

	public ScheduledTasksState(LogConstructorElement element) {
		super(element);
	}

	public ScheduledTasksState(InstanceConstructorElement element) {
		super(element);
	}
}
