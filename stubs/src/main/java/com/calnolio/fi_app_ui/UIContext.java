// Stand-in for the maker's library com.calnolio.fi_app_ui: the interface UIContext: the members that the project's classes implement or call, no state of its own.
package com.calnolio.fi_app_ui;

public interface UIContext {

	com.calnolio.base.collection.solo.RObject<com.calnolio.document.locale.Locale> currentLocale();

	com.calnolio.base.collection.solo.RObject<com.calnolio.fi_app_ui.ModelLocaleFormatter> modelLocaleFormatter();

	com.calnolio.fi_app_ui.dimensionsupport.DimensionSupportFacade dimensionSupportFacade();
}
