/*
 * Tests whether a node passes a filter.
 */
package com.calnolio.sarah.database.model.tree;

public interface NodeFilter {

    boolean isValid(Node n);

}
