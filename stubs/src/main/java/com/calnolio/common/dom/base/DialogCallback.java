// Stand-in for the maker's library com.calnolio.common: DialogCallback, kept in memory.
package com.calnolio.common.dom.base;

public class DialogCallback<T> {
}
