// Stand-in for the maker's library com.calnolio.common: base DOM section configuration holding the application name and the execution properties.
package com.calnolio.common.dom.base.section;

import java.util.HashMap;
import java.util.Map;

import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.ui.UIContext;

public abstract class AbstractDOMSectionConfig implements DOMSectionConfig {

	private final String applicationName;
	private final Map<String, Object> executionProperties = new HashMap<>();

	public AbstractDOMSectionConfig(String applicationName) {
		this.applicationName = applicationName;
	}

	@Override
	public Map<String, Object> getExecutionPropertiesMap() {
		return executionProperties;
	}

	@Override
	public Map<String, Object> getSectionProperties(UIContext uiContext) {
		return new HashMap<>();
	}

	/** The stand-in DOM editor has no toolbar entries of its own; subclasses add theirs. */
	@Override
	public void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection section, boolean showDOMToolBar) {
	}
}
