package com.calnolio.sarah.client.apps.access.ui.processlogger;

import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.document.locale.Locale;
import com.calnolio.fi_app_ui.UIContext;
import com.calnolio.fi_app_ui.translation.TranslationSupport;

import ln.base_data.i18n.UIText;

/**
 * A utility class to adapt texts between the Monolith UI and the app UI context
 */
public final class MonolithBridgeUtil
{
	private MonolithBridgeUtil() {}

	/**
	 * Translates a simple English {@link String} into the current {@link Locale} of the {@link UIContext} managed by
	 * the {@link ContextProvider} and wraps the result as a global {@link UIText}
	 */
	public static UIText toUIText(ContextProvider contextProvider, String simpleEnText)
	{
		// Needs a UIContext in the provider. The tag is read per call, so the locale current at
		// call time is used.
		var locale = contextProvider.get(UIContext.class).currentLocale().get().languageTag;
		// The input must be English source text.
		var goatText = TranslationSupport.translate_en(simpleEnText, locale);
		return UIText.GLOBAL(goatText);
	}
}
