// Stand-in for the maker's library com.calnolio.common: JobFolderElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobFolderElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
}
