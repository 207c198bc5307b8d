// Stand-in for the maker's library com.calnolio.common: the kind ShutdownJobElement of AbstractJobElement, which the project tells apart by its type; nothing of its own.
package com.calnolio.common.dom.taskmanagement.elements;

public class ShutdownJobElement extends AbstractJobElement {
}
