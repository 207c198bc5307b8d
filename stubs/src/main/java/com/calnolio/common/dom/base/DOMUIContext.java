// Stand-in for the maker's library com.calnolio.common: the user interface context of a DOM explorer: a UI context that knows the current DOM section.
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.ui.UIContext;

public interface DOMUIContext extends UIContext {

	DOMExplorerDetailSection getCurrentDOMSection();
}
