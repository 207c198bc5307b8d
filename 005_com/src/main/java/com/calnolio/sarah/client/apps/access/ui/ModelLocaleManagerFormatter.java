/*
 * Turns a NamedRef into display text. Its OID and its name, converted with Name.safeValueOf, go to
 * the shared ModelLocaleManager together with the data format context of the current UI locale.
 */
package com.calnolio.sarah.client.apps.access.ui;

import com.calnolio.fi_api.common.NamedRef;
import com.calnolio.fi_app_ui.ModelLocaleFormatter;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public final class ModelLocaleManagerFormatter implements ModelLocaleFormatter
{
	private final ModelLocaleManager localeManager = ModelLocaleManager.getInstance();

	@Override
	public @NotNull String format(@NotNull NamedRef namedRef)
	{
		// The cast requires safeValueOf to return a NameData; any other Name result raises
		// ClassCastException.
		return this.localeManager.translateToString(namedRef.oid(), (NameData) Name.safeValueOf(namedRef.name()),
				UILocaleManager.getUILocale().getDataFormatContext());
	}
}
