// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.table;

public interface LNCellContentFormatter {

	Object getGap(Object a, byte b, com.calnolio.ui_scaling.dto.UIScaleContext c);

	Object getImage(Object a);
}
