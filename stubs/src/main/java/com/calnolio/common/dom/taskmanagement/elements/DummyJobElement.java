// Stand-in for the maker's library com.calnolio.common: DummyJobElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class DummyJobElement extends AbstractJobElement {
}
