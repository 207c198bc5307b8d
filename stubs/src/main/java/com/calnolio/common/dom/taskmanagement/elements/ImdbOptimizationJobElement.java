// Stand-in for the maker's library com.calnolio.common: ImdbOptimizationJobElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ImdbOptimizationJobElement extends AbstractJobElement {
}
