// Stand-in for the maker's library com.calnolio.lisa.doc: handles a click on a hyperlink inside a media document.
package com.calnolio.lisa.doc;

import com.calnolio.lisa.ui.UIContext;

public interface MediaDocumentSourceHyperlinkHandler {

	boolean isHyperlinkNavigationAvailable();

	void handleHyperlink(UIContext uiContext, String hyperlink);
}
