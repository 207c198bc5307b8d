// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class PanelFormattedNumberField extends com.calnolio.lisa.widgets.field.FormattedNumberField {

	public void setModelAndKey(java.awt.Component a, String b) {
	}
}
