// Stand-in for the maker's library com.calnolio.common: DOMDetailPanelController with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public interface DOMDetailPanelController {


	com.calnolio.common.dom.base.detailpanel.DOMDPSection createDPSection(com.calnolio.common.dom.base.node.AbstractDOMNode a0, com.calnolio.common.dom.base.DOMUIContext a1, com.calnolio.common.dom.base.detailpanel.DOMGUIController.Mode a2);
}
