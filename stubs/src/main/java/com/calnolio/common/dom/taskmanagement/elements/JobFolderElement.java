// Stand-in for the maker's library com.calnolio.common: the kind JobFolderElement of AbstractDOMNode, which the project tells apart by its type; nothing of its own.
package com.calnolio.common.dom.taskmanagement.elements;

public class JobFolderElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
}
