/*
 * Flattens any primitive or object array into a persistent list by testing its runtime array type
 * in a fixed order and adding every element in index order, autoboxed for primitives.
 */
package com.calnolio.sarah.server.model.util;

import ln.imdb.persistent.collections.PersistentList;

/**
 * Copies the elements of an array into a <code>PersistentList</code>, boxing primitive values.
 */
public abstract class PersistentArray {
    public static void legacyFillList(PersistentList list, final Object array) {
        // The assert only runs with assertions enabled; otherwise a null array falls through every
        // instanceof test and ends in the IllegalArgumentException.
        assert array.getClass().isArray() : "PersistentArray.legacyFillList only for arrays!";
        // Any reference array, such as String[], matches here, so its elements are added
        // unchanged.
        if(array instanceof Object[]) {
            for(final Object o : (Object[]) array) {
                list.add(o);
            }
        } else if (array instanceof long[]) {
            for(final long o : (long[]) array) {
                list.add(o);
            }
        } else if (array instanceof byte[]) {
            for(final byte o : (byte[]) array) {
                list.add(o);
            }
        } else if (array instanceof int[]) {
            for(final int o : (int[]) array) {
                list.add(o);
            }
        } else if (array instanceof char[]) {
            for(final char o : (char[]) array) {
                list.add(o);
            }
        } else if (array instanceof float[]) {
            for(final float o : (float[]) array) {
                list.add(o);
            }
        } else if (array instanceof double[]) {
            for(final double o : (double[]) array) {
                list.add(o);
            }
        } else if (array instanceof short[]) {
            for(final short o : (short[]) array) {
                list.add(o);
            }
        } else {
            // Boolean arrays reach this branch too, as no case tests for them.
            throw new IllegalArgumentException("Unknown array type: " + array);
        }
    }
}
