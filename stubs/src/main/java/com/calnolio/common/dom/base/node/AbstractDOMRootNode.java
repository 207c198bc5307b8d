// Stand-in for the maker's library com.calnolio.common: AbstractDOMRootNode with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.node;

public class AbstractDOMRootNode extends AbstractDOMNode {
}
