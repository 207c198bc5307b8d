// Stand-in for the maker's library com.calnolio.common: the configuration of a DOM editor section (what to create, how to read/write it, toolbar).
package com.calnolio.common.dom.base.section;

import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.NameData;

public interface DOMSectionConfig {

	NameData getDOMSectionName();

	AbstractDOMRootNode createNewDOM();

	String getFileExtension();

	DOMXMLStreamHandler createDOMXMLStreamHandler();

	DialogBoundsConfig.Type getDialogType();

	List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection domSection);

	DOMExplorerViewModel createDOMExplorerViewModel(DOMUIContext context, AbstractDOMRootNode root, DOMExplorerConfig config);

	DOMDetailPanelController createDetailPanelController();

	HelpID getHelpID();

	Map<String, Object> getSectionProperties(UIContext uiContext);

	/** Modifiable properties handed to the execution of the edited DOM. */
	Map<String, Object> getExecutionPropertiesMap();

	void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection section, boolean showDOMToolBar);
}
