// Stand-in for the maker's library com.calnolio.common: the interface DOMDetailPanelController: the members that the project's classes implement or call, no state of its own.
package com.calnolio.common.dom.base.section;

public interface DOMDetailPanelController {


	com.calnolio.common.dom.base.detailpanel.DOMDPSection createDPSection(com.calnolio.common.dom.base.node.AbstractDOMNode node, com.calnolio.common.dom.base.DOMUIContext uiContext, com.calnolio.common.dom.base.detailpanel.DOMGUIController.Mode mode);
}
