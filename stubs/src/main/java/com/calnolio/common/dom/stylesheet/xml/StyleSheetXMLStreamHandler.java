// Stand-in for the maker's library com.calnolio.common: StyleSheetXMLStreamHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.stylesheet.xml;

public class StyleSheetXMLStreamHandler {
}
