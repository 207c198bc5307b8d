// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.sheet;

public class Column  {
}
