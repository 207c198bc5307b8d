// Stand-in for the maker's library com.calnolio.common: checks a DOM before it is saved: each element below the root's own folders sits in an element of a kind that takes it.
package com.calnolio.common.dom.base.node;

public class DefaultDOMNodeValidationManager {

	/** Whether the object is the root of a DOM whose elements each sit in an element that takes their kind (the root's own folders aside). */
	public static boolean isStructureValid(java.lang.Object domRoot) {
		if (!(domRoot instanceof AbstractDOMRootNode)) {
			return false;
		}
		java.util.Iterator<AbstractDOMNode> nodes = ((AbstractDOMRootNode) domRoot).getTreeIterator();
		while (nodes.hasNext()) {
			AbstractDOMNode node = nodes.next();
			if (node != domRoot && node.getParent() != domRoot
					&& !com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController.childTypes(node.getParent()).containsKey(node.getClass())) {
				return false;
			}
		}
		return true;
	}
}
