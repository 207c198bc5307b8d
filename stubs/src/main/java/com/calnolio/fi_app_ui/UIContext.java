// Stand-in for the maker's library com.calnolio.fi_app_ui: UIContext with the members the project calls, values held in memory.
package com.calnolio.fi_app_ui;

public interface UIContext {

	com.calnolio.base.collection.solo.RObject<com.calnolio.document.locale.Locale> currentLocale();

	com.calnolio.base.collection.solo.RObject<com.calnolio.fi_app_ui.ModelLocaleFormatter> modelLocaleFormatter();

	com.calnolio.fi_app_ui.dimensionsupport.DimensionSupportFacade dimensionSupportFacade();
}
