// Stand-in for the maker's library com.calnolio.common: the model of a DOM detail section: keeps its section and its current node.
package com.calnolio.common.dom.base.detailpanel;

public class DefaultDOMDPSectionModel extends DOMDPSectionModel {

	private final com.calnolio.common.dom.base.section.DOMExplorerDetailSection section;

	public DefaultDOMDPSectionModel(com.calnolio.common.dom.base.section.DOMExplorerDetailSection section,
			com.calnolio.common.dom.base.node.AbstractDOMNode node) {
		this.section = section;
		setCurrentNode(node);
	}

	public com.calnolio.common.dom.base.section.DOMExplorerDetailSection getSection() {
		return section;
	}
}
