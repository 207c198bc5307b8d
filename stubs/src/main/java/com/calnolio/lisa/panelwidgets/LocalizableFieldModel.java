// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public interface LocalizableFieldModel<T> {
}
