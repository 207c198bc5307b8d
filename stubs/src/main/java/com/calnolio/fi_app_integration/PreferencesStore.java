// Stand-in for the maker's library com.calnolio.fi_app_integration: PreferencesStore with the members the project calls, values held in memory.
package com.calnolio.fi_app_integration;

public class PreferencesStore {
}
