// Stand-in for the maker's library com.calnolio.document: where a component is shown: its zoom factor and the popup menu, tooltip and dialogs it opened.
package com.calnolio.document.element.window;

import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.document.element.component.Component;

public class Surface {

	public final WObject<PopupMenu> popupMenu = WObject.empty();
	public final WObject<Tooltip> tooltip = WObject.empty();
	public final WSet<Dialog> dialogs = WSet.of();
	public final WObject<Double> zoomFactor = WObject.of(1.0);
	public final Component content;

	public Surface(Component content) {
		this.content = content;
	}
}
