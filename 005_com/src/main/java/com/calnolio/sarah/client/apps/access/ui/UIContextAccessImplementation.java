/*
 * Supplies an app's UI context: an observable current locale, a fixed model-locale formatter and,
 * when a context provider was given, the dimension support facade. Each instance registers itself
 * as a weak localizable with UILocaleManager. On localeChanged it rebuilds the locale from the UI
 * locale's document language tag, then registers that locale as the event dispatch thread's
 * thread-local locale.
 */
package com.calnolio.sarah.client.apps.access.ui;

import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.collection.solo.IObject;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.document.locale.Locale;
import com.calnolio.fi_app_ui.ModelLocaleFormatter;
import com.calnolio.fi_app_ui.UIContext;
import com.calnolio.fi_app_ui.dimensionsupport.DimensionSupportFacade;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UIContextAccessImplementation implements UIContext, Localizable
{
	private final WObject<Locale> locale = WObject.of(createCurrentLocale());
	private final IObject<ModelLocaleFormatter> localeFormatter = IObject.of(new ModelLocaleManagerFormatter());
	@Nullable private final ContextProvider contextProvider;


	public UIContextAccessImplementation(@Nullable ContextProvider contextProvider)
	{
		// Registration comes before contextProvider is assigned, but the locale field is already
		// set because field initialisers run before the constructor body.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
		applyLocaleToThread();

		this.contextProvider = contextProvider;
	}

	@Override
	public @NotNull RObject<@NotNull Locale> currentLocale()
	{
		return this.locale;
	}

	@Override
	public @NotNull RObject<ModelLocaleFormatter> modelLocaleFormatter()
	{
		return this.localeFormatter;
	}

	@Override
	public @NotNull DimensionSupportFacade dimensionSupportFacade()
	{
		// A null provider is accepted at construction; only this method needs it, and it throws
		// UnsupportedOperationException without it.
		if (contextProvider == null)
		{
			throw new UnsupportedOperationException("No context provider was specified!");
		}
		return contextProvider.get(DimensionSupportFacade.class);
	}

	@Override
	public void localeChanged()
	{
		// Update current locale object
		this.locale.set(createCurrentLocale());

		// Update thread local locale
		applyLocaleToThread();
	}

	private void applyLocaleToThread()
	{
		// Ensure that the thread local "active" locale is up to date
		if (SwingUtilities.isEventDispatchThread())
		{
			// Register current locale to EDT
			Locale.registerToThread(this.locale.get(), e ->
			{
				// A registration error surfaces as IllegalStateException on the EDT.
				throw new IllegalStateException(e);
			});
		}
		else
		{
			// Make sure locale is updated whenever the next GUI update occurs
			SwingUtilities.invokeLater(this::applyLocaleToThread);
		}
	}

	private @NotNull Locale createCurrentLocale()
	{
		return Locale.of(UILocaleManager.getUILocale().getDocumentLanguageTag());
	}
}
