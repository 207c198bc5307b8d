// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.listeditor;

public class ListEditorModelListener  {
}
