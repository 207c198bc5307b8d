// Stand-in for the maker's library com.calnolio.fi_app_integration: the type PreferencesStore, which the project only names (no member of it is called).
package com.calnolio.fi_app_integration;

public class PreferencesStore {
}
