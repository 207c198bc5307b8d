// Stand-in for the maker's library com.calnolio.common: DOMSectionConfig, kept in memory.
package com.calnolio.common.dom.base.section;

public class DOMSectionConfig {

	public Object getExecutionPropertiesMap() {
		return null;
	}
}
