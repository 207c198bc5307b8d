// Stand-in for the maker's library com.calnolio.common: DOMXMLStreamHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.io;

public class DOMXMLStreamHandler {
}
