// Stand-in for the maker's library com.calnolio.fi_app_ui: the type PreferencesComponentFactory, which the project only names (no member of it is called).
package com.calnolio.fi_app_ui.components.factory;

public class PreferencesComponentFactory {
}
