// Stand-in for the maker's library com.calnolio.common: DOMXMLStreamHandler, kept in memory.
package com.calnolio.common.dom.base.io;

public class DOMXMLStreamHandler {
}
