// Stand-in for the maker's library com.calnolio.common: StyleSheetXMLStreamHandler, kept in memory.
package com.calnolio.common.dom.stylesheet.xml;

public class StyleSheetXMLStreamHandler {
}
