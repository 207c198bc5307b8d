// Stand-in for the maker's library com.calnolio.fi_app_integration: the preferences of an app's assistant (a plain stand-in of the app platform): it takes the settings and the store and keeps nothing, as no app runs here.
package com.calnolio.fi_app_integration.preferences;

public class AssistantPreferencesStore {

	public AssistantPreferencesStore(com.calnolio.base.collection.solo.RObject settings, com.calnolio.fi_app_integration.PreferencesStore preferencesStore) {
	}
}
