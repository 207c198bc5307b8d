// Stand-in for the maker's library com.calnolio.fi_app_integration: the factory of an app's preference widgets (a plain stand-in of the app platform): keeps its component factory and preferences store; no app asks it for widgets here.
package com.calnolio.fi_app_integration.preferences;

public class PreferencesComponentFactoryImplementation extends com.calnolio.fi_app_ui.components.factory.PreferencesComponentFactory {

	private final com.calnolio.fi_app_ui.components.factory.ComponentFactory componentFactory;
	private final AssistantPreferencesStore preferencesStore;

	public PreferencesComponentFactoryImplementation(com.calnolio.fi_app_ui.components.factory.ComponentFactory componentFactory, AssistantPreferencesStore preferencesStore) {
		this.componentFactory = componentFactory;
		this.preferencesStore = preferencesStore;
	}
}
