// Stand-in for the maker's library com.calnolio.common: DOMExplorerViewModel with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public class DOMExplorerViewModel {

	public DOMExplorerViewModel(com.calnolio.common.dom.base.DOMUIContext a0, com.calnolio.common.dom.base.node.AbstractDOMRootNode a1, com.calnolio.common.dom.base.section.DOMExplorerConfig a2, com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController a3) {
	}
}
