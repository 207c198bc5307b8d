// Stand-in for the maker's library com.calnolio.common: ConnectionFolderElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ConnectionFolderElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
}
