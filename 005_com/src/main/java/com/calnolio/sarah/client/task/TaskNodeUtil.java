/*
 * Decides from a tree node's delegate class name whether a task node is read-only; the task
 * section uses this to choose read access.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_util.Util;

public final class TaskNodeUtil {

	private TaskNodeUtil() {
		// Throws, so the class cannot be instantiated even through reflection.
		throw new UnsupportedOperationException();
	}

	public static boolean isReadOnlyTaskNode(TreeDataNode treeDataNode) {
		return Util.equals(treeDataNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskNode")
				|| Util.equals(treeDataNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskFolder");
	}

}
