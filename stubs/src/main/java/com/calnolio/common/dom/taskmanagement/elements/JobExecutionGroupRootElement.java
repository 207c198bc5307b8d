// Stand-in for the maker's library com.calnolio.common: JobExecutionGroupRootElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobExecutionGroupRootElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
}
