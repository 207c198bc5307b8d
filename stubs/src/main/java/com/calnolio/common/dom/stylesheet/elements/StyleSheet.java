// Stand-in for the maker's library com.calnolio.common: StyleSheet with the members the project calls, values held in memory.
package com.calnolio.common.dom.stylesheet.elements;

public class StyleSheet extends com.calnolio.common.dom.base.node.AbstractDOMRootNode {
}
