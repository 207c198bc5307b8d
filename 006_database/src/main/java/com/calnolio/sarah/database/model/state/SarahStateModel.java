package com.calnolio.sarah.database.model.state;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

import org.jetbrains.annotations.NotNull;

/**
 * The state model of the server's model. Its state types are those of SarahKeys.Constants.StateType,
 * in their declared order; it has no persistent fields of its own.
 */
@Persistent
public class SarahStateModel extends StateModel implements DefaultObjectGraphMember {

	private static final List<StateTypeInterface> STATE_TYPES = List.of(SarahKeys.Constants.StateType.values());

	public SarahStateModel(long id) {
		super(id);
	}

	/**
	 * -1 for a state type of another model.
	 */
	@Override
	public int getIndexOf(StateTypeInterface stateType) {
		return STATE_TYPES.indexOf(stateType);
	}

	@NotNull
	@Override
	public UIName getFolderName(StateTypeInterface stateType) {
		return stateType.getFolderName();
	}

	/**
	 * One node per registered state, built with the security manager of the current session.
	 */
	@Override
	public void fillDataModel(MapDataModel<StateTypeInterface, TreeDataNode> dataModel) {
		com.calnolio.permission.SecurityManager securityManager = com.calnolio.permission.SecurityManager.current();
		for (StateTypeInterface stateType : STATE_TYPES) {
			State state = getState(stateType);
			if (state != null) {
				dataModel.put(stateType, state.createStateTreeDataNode(securityManager));
			}
		}
	}

	/**
	 * The scheduled tasks are the only state type of SarahKeys.
	 */
	@Override
	protected void initStates() {
		addState(SarahKeys.Constants.StateType.ScheduledTasks, new ScheduledTasksState());
	}

	public SarahStateModel(LogConstructorElement element) {
		super(element);
	}

	public SarahStateModel(InstanceConstructorElement element) {
		super(element);
	}
}
