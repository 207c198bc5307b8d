// Stand-in for the maker's library com.calnolio.lisa.widgets.borders: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.borders;

public class EmptyFormPanelBorder  {

	public EmptyFormPanelBorder(Object a) {
	}
}
