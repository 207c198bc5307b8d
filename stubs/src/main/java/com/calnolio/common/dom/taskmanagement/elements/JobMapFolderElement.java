// Stand-in for the maker's library com.calnolio.common: JobMapFolderElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobMapFolderElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
}
