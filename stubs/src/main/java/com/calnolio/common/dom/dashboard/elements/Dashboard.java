// Stand-in for the maker's library com.calnolio.common: the kind Dashboard of AbstractDOMRootNode, which the project tells apart by its type; nothing of its own.
package com.calnolio.common.dom.dashboard.elements;

public class Dashboard extends com.calnolio.common.dom.base.node.AbstractDOMRootNode {
}
