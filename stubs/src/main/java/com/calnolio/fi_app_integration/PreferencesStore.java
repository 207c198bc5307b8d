// Stand-in for the maker's library com.calnolio.fi_app_integration: PreferencesStore, kept in memory.
package com.calnolio.fi_app_integration;

public class PreferencesStore {
}
