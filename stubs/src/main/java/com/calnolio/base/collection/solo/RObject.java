// Stand-in for the maker's library com.calnolio.base: RObject, kept in memory.
package com.calnolio.base.collection.solo;

public class RObject<T> {
}
