// Stand-in for the maker's library com.calnolio.common: DummyJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class DummyJobElement extends AbstractJobElement {
}
