// Stand-in for the maker's library com.calnolio.common: DOMMenuController, kept in memory.
package com.calnolio.common.dom.base;

public class DOMMenuController {
}
