// Stand-in for the maker's library com.calnolio.common: DialogCallback with the members the project calls, values held in memory.
package com.calnolio.common.dom.base;

public class DialogCallback<T> {
}
