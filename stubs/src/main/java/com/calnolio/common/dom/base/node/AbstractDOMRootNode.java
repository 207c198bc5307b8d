// Stand-in for the maker's library com.calnolio.common: the kind AbstractDOMRootNode of AbstractDOMNode, which the project tells apart by its type; nothing of its own.
package com.calnolio.common.dom.base.node;

public class AbstractDOMRootNode extends AbstractDOMNode {
}
