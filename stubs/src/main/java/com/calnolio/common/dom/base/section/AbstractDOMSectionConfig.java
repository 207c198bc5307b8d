// Stand-in for the maker's library com.calnolio.common: AbstractDOMSectionConfig, kept in memory.
package com.calnolio.common.dom.base.section;

public class AbstractDOMSectionConfig {

	public AbstractDOMSectionConfig(java.lang.String a0) {
	}

	public ln.base_data.text.NameData getDOMSectionName() {
		return null;
	}

	public com.calnolio.common.dom.base.node.AbstractDOMRootNode createNewDOM() {
		return null;
	}

	public java.lang.String getFileExtension() {
		return null;
	}

	public com.calnolio.common.dom.base.io.DOMXMLStreamHandler createDOMXMLStreamHandler() {
		return null;
	}

	public Object getDialogType() {
		return null;
	}

	public java.util.List<com.calnolio.common.dom.base.DOMMenuController> createMenuControllerList(com.calnolio.common.dom.base.section.DOMExplorerDetailSection a0) {
		return null;
	}

	public com.calnolio.common.dom.base.section.DOMExplorerViewModel createDOMExplorerViewModel(com.calnolio.common.dom.base.DOMUIContext a0, com.calnolio.common.dom.base.node.AbstractDOMRootNode a1, com.calnolio.common.dom.base.section.DOMExplorerConfig a2) {
		return null;
	}

	public com.calnolio.common.dom.base.section.DOMDetailPanelController createDetailPanelController() {
		return null;
	}

	public com.calnolio.lisa.help.HelpID getHelpID() {
		return null;
	}

	public java.util.Map<java.lang.String, Object> getSectionProperties(com.calnolio.lisa.ui.UIContext a0) {
		return null;
	}
}
