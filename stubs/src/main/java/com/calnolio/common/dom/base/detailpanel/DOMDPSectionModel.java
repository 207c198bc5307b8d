// Stand-in for the maker's library com.calnolio.common: the detail panel model of an element of a DOM tree (task management configuration and the like); its values are the attributes of the element, by key.
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;

public class DOMDPSectionModel extends AbstractDPSectionModel {

	private com.calnolio.common.dom.base.node.AbstractDOMNode currentNode;

	public com.calnolio.common.dom.base.node.AbstractDOMNode getCurrentNode() {
		return currentNode;
	}

	/** The values of the model are the node's attributes under the same keys (lists as copies), and
	 * "isAncestorActivated": whether no element above it is switched off (attribute "activated" false). */
	public void setCurrentNode(com.calnolio.common.dom.base.node.AbstractDOMNode currentNode) {
		this.currentNode = currentNode;
		if (currentNode != null) {
			for (java.util.Map.Entry<String, Object> attribute : currentNode.getAttributes().entrySet()) {
				setWithoutFire(attribute.getKey(), copy(attribute.getValue()));
			}
			boolean ancestorActivated = true;
			for (com.calnolio.common.dom.base.node.AbstractDOMNode n = currentNode.getParent(); n != null; n = n.getParent()) {
				ancestorActivated &= !Boolean.FALSE.equals(n.getValue("activated"));
			}
			setWithoutFire("isAncestorActivated", ancestorActivated);
		}
	}

	private static Object copy(Object value) {
		return value instanceof java.util.List ? new java.util.ArrayList<>((java.util.List<?>) value) : value;
	}

	/** The values go back to the node's attributes. */
	@Override
	protected boolean doCommitChanges() {
		if (currentNode != null) {
			for (java.util.Map.Entry<String, Object> value : getMap().entrySet()) {
				if ("isAncestorActivated".equals(value.getKey())) {
					continue;
				}
				currentNode.setValue(null, value.getKey(), copy(value.getValue()));
			}
		}
		return true;
	}

	/** The values are those of the node again. */
	@Override
	protected void doAbortChanges() {
		getMap().clear();
		setCurrentNode(currentNode);
	}

	/** The values are put in by the section from its DOM element; there is nothing to load. */
	@Override
	public void loadData() {
	}

	/** DOM elements are not held in the database; there is nothing to lock. */
	@Override
	public void lockPanelData() {
	}
}
