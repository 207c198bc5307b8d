// Stand-in for the maker's library com.calnolio.common: ShutdownJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ShutdownJobElement extends AbstractJobElement {
}
