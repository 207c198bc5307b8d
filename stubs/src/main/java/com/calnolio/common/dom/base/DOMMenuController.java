// Stand-in for the maker's library com.calnolio.common: the type DOMMenuController, which the project only names (no member of it is called).
package com.calnolio.common.dom.base;

public class DOMMenuController {
}
