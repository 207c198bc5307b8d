// Stand-in for the maker's library com.calnolio.document: Tooltip, kept in memory.
package com.calnolio.document.element.window;

public class Tooltip {
}
