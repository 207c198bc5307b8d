// Stand-in for the maker's library com.calnolio.fi_app_integration: AssistantPreferencesStore with the members the project calls, values held in memory.
package com.calnolio.fi_app_integration.preferences;

public class AssistantPreferencesStore {

	public AssistantPreferencesStore(com.calnolio.base.collection.solo.RObject a0, com.calnolio.fi_app_integration.PreferencesStore a1) {
	}
}
