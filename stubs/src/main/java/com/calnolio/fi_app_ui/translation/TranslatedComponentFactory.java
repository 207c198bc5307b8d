// Stand-in for the maker's library com.calnolio.fi_app_ui: the factory of an app's translated widgets (a plain stand-in of the app platform): it takes the translation support and keeps nothing, as no app runs here.
package com.calnolio.fi_app_ui.translation;

public class TranslatedComponentFactory extends com.calnolio.fi_app_ui.components.factory.ComponentFactory {

	public TranslatedComponentFactory(com.calnolio.fi_app_ui.translation.TranslationSupport translationSupport) {
	}
}
