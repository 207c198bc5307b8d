// Stand-in for the maker's library com.calnolio.common: the XML document of a style sheet (root tag "StyleSheet").
package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.stylesheet.elements.StyleSheet;

public class StyleSheetXMLStreamHandler extends DOMXMLStreamHandler<StyleSheet> {

	public StyleSheetXMLStreamHandler() {
		super("StyleSheet", StyleSheet.class);
	}
}
