// Stand-in for the maker's library com.calnolio.fi_app_ui: PreferencesComponentFactory with the members the project calls, values held in memory.
package com.calnolio.fi_app_ui.components.factory;

public class PreferencesComponentFactory {
}
