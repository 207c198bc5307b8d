// Stand-in for the maker's library com.calnolio.common: the detail panel model of an element of a DOM tree (task management configuration and the like); its values are kept by key.
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;

public class DOMDPSectionModel extends AbstractDPSectionModel {

	private com.calnolio.common.dom.base.node.AbstractDOMNode currentNode;

	public com.calnolio.common.dom.base.node.AbstractDOMNode getCurrentNode() {
		return currentNode;
	}

	public void setCurrentNode(com.calnolio.common.dom.base.node.AbstractDOMNode currentNode) {
		this.currentNode = currentNode;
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
