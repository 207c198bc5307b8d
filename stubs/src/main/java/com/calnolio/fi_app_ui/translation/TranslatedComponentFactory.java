// Stand-in for the maker's library com.calnolio.fi_app_ui: TranslatedComponentFactory with the members the project calls, values held in memory.
package com.calnolio.fi_app_ui.translation;

public class TranslatedComponentFactory extends com.calnolio.fi_app_ui.components.factory.ComponentFactory {

	public TranslatedComponentFactory(com.calnolio.fi_app_ui.translation.TranslationSupport a0) {
	}
}
