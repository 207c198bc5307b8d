// Stand-in for the maker's library com.calnolio.common: ConnectionRootElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ConnectionRootElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {

}
