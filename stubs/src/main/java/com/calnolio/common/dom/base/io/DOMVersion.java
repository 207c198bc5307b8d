// Stand-in for the maker's library com.calnolio.common: the type DOMVersion, which the project only names (no member of it is called).
package com.calnolio.common.dom.base.io;

public class DOMVersion {
}
