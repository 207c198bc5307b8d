// Stand-in for the maker's library com.calnolio.common: AbstractDOMRootNode, kept in memory.
package com.calnolio.common.dom.base.node;

public class AbstractDOMRootNode {
}
