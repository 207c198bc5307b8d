/*
 * Navigates to a task node by object ID. It first checks whether the explorer tree knows the node,
 * and when it does not, it sets the task view configuration to all task states before the base
 * controller navigates.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class TaskNodeNavigationController extends ObjectIDNavigationController {
	public TaskNodeNavigationController(DefaultExplorerDetailSection section) {
		super(section);
	}

	@Override
	public void navigateTo(final InternalNavigationPoint p, final NavigationObserver observer) {
		// A placeholder node with only the object ID, and a NIL name and path, serves just as the
		// lookup key for getTreePath.
		final TreeDataNode treeNode = new TreeDataNode(((ObjectIDNavigationPoint) p).getObjectID(), (NameData) Name.NIL, null, URIPath.NIL);
		if (getSection().getExplorer().getTreePath(treeNode) == null) {
			getAppFrameViewConfig().setTaskViewConfigTaskStates(TaskStateManager.getAllTaskStates());
		}
		super.navigateTo(p, observer);
	}
}
