// Stand-in for the maker's library com.calnolio.common: DOMUIContext, kept in memory.
package com.calnolio.common.dom.base;

public class DOMUIContext {

	public com.calnolio.common.dom.base.section.DOMExplorerDetailSection getCurrentDOMSection() {
		return null;
	}
}
