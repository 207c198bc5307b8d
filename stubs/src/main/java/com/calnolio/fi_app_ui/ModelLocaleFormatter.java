// Stand-in for the maker's library com.calnolio.fi_app_ui: ModelLocaleFormatter with the members the project calls, values held in memory.
package com.calnolio.fi_app_ui;

public interface ModelLocaleFormatter {

	String format(com.calnolio.fi_api.common.NamedRef a0);
}
