// Stand-in for the maker's library com.calnolio.base: IObject with the members the project calls, values held in memory.
package com.calnolio.base.collection.solo;

public class IObject<T> {

	public static com.calnolio.base.collection.solo.IObject<com.calnolio.fi_app_ui.ModelLocaleFormatter> of(Object a0) {
		return null;
	}
}
