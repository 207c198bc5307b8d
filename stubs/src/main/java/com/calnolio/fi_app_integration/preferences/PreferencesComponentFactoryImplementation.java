// Stand-in for the maker's library com.calnolio.fi_app_integration: PreferencesComponentFactoryImplementation with the members the project calls, values held in memory.
package com.calnolio.fi_app_integration.preferences;

public class PreferencesComponentFactoryImplementation {

	public PreferencesComponentFactoryImplementation(com.calnolio.platform_api.ProcessLoggerActorApi a0, com.calnolio.fi_app_integration.preferences.AssistantPreferencesStore a1) {
	}
}
