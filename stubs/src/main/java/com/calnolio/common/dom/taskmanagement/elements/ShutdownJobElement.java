// Stand-in for the maker's library com.calnolio.common: ShutdownJobElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ShutdownJobElement extends AbstractJobElement {
}
