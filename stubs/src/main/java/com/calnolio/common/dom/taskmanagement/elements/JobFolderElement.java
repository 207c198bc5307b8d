// Stand-in for the maker's library com.calnolio.common: JobFolderElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobFolderElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
}
