// Stand-in for the maker's library com.calnolio.document: Surface with the members the project calls, values held in memory.
package com.calnolio.document.element.window;

public class Surface {

	public Object popupMenu;

	public Object tooltip;

	public Object dialogs;

	public Object zoomFactor;

	public Object content;
}
