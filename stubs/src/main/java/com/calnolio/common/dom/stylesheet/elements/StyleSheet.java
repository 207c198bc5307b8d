// Stand-in for the maker's library com.calnolio.common: the kind StyleSheet of AbstractDOMRootNode, which the project tells apart by its type; nothing of its own.
package com.calnolio.common.dom.stylesheet.elements;

public class StyleSheet extends com.calnolio.common.dom.base.node.AbstractDOMRootNode {
}
