package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;

import ln.imdb.util.LockingException;

import org.jetbrains.annotations.Nullable;

/**
 * Base for detail-panel section models bound to an explorer node. Its lifecycle and locking hooks
 * do nothing by default.
 */
public abstract class AbstractExplorerNodeDPSectionModel
		extends AbstractDPSectionModel {
	
	/**
	 * The explorer node identified by the model. 
	 */
	protected IdentifiableView node;
	
	/**
	 * Called when the model becomes active. Sub classes should overwrite this method if they need to take action when the model becomes active.
	 * The default class implementation does nothing
	 */
	public void activate() { }
	
	/**
	 * Called when the model is deactivated. Sub classes should overwrite this method if they need to take action when the model is deactivated.
	 * The default class implementation does nothing
	 */
	public void deactivate() { }
	
	/**
	 * Obtains and locks the data relevant to this section to have it available for editing.
	 * The model may be expected to throw an exception if there is an implementation specific reason 
	 * why the data should not be locked - e.g. if the same editing session is active in another window.
	 * The default class implementation does nothing.
	 */
	@Override
	public void lockPanelData() throws LockingException { }
	

	@Nullable
	public IdentifiableView getCurrentExplorerNode() {
		// Resolves the context's current node to the object it stands for.
		return getCurrentExplorerNode((IdentifiableView) context.getCurrentExplorerNode());
	}
	
	@Nullable
	public static IdentifiableView getCurrentExplorerNode(@Nullable final IdentifiableView node) {
		IdentifiableView result = null;
		if (node instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
			final TaskTreeDataNode originalTask = ((TaskTreeDataNode.TaskMilestoneTreeDataNode) node).getOriginal();
			result = (originalTask == null) ? null : getCurrentExplorerNode(originalTask);
		} else if (node instanceof TaskTreeDataNode) {
			final IdentifiableView taskable = ((TaskTreeDataNode) node).getTaskable();
			result = (taskable == null) ? null : getCurrentExplorerNode(taskable);
		} else if (node instanceof LinkTreeDataNode) {
			// A null owner recurses to null, so the link itself is returned.
			result = getCurrentExplorerNode(((LinkTreeDataNode) node).getOwner());
		}
		// Falls back to the given node when nothing unwraps. A null input returns null.
		return (result == null) ? node : result;
	}
}
