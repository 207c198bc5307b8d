// Stand-in for the maker's library com.calnolio.base: RObject with the members the project calls, values held in memory.
package com.calnolio.base.collection.solo;

public class RObject<T> {
}
