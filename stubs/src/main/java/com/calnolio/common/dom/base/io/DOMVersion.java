// Stand-in for the maker's library com.calnolio.common: DOMVersion, kept in memory.
package com.calnolio.common.dom.base.io;

public class DOMVersion {
}
