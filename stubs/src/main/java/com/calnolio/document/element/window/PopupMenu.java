// Stand-in for the maker's library com.calnolio.document: PopupMenu with the members the project calls, values held in memory.
package com.calnolio.document.element.window;

public class PopupMenu {
}
