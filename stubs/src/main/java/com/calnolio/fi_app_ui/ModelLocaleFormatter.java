// Stand-in for the maker's library com.calnolio.fi_app_ui: the interface ModelLocaleFormatter: the members that the project's classes implement or call, no state of its own.
package com.calnolio.fi_app_ui;

public interface ModelLocaleFormatter {

	String format(com.calnolio.fi_api.common.NamedRef namedRef);
}
