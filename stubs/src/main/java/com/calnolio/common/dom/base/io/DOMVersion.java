// Stand-in for the maker's library com.calnolio.common: DOMVersion with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.io;

public class DOMVersion {
}
