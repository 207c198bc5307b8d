/*
 * Static helpers that run a caller's update only when the new value allows it. For a name or
 * symbol, null means leave it unchanged, a NIL value is rejected through RQLUtil with the property
 * label, and any other value runs the update. For a parent, null throws UpdateException instead.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.rest.exceptions.UpdateException;

public class RQLParameterUpdateHelper
{
	/**
	 * Throws even when reached by reflection, so no instance can exist.
	 */
	private RQLParameterUpdateHelper() {
		throw new AssertionError("this is not meant to be instantiated!!!");
	}


	public static void updateGlobalName(final Name nameData, final Runnable updateRunnable)
	{
		runIfValid(nameData, updateRunnable, "Elementname im uiName");
	}


	public static void updateName(final Name nameData, final Runnable updateRunnable)
	{
		runIfValid(nameData, updateRunnable, "Name");
	}


	public static void updateSymbol(final Symbol symbol, final Runnable updateRunnable)
	{
		runIfValid(symbol, updateRunnable, "Symbol");
	}

	public static <T> void updateParent(final T value, final Runnable updateRunnable, final String elementName)
	{
		runOrElse(value, updateRunnable, ()->
		{
			throw new UpdateException(
					UIText.textDE("Das Elternelement von Element '%1' kann nicht gelöscht werden!").param("%1", Text.safeValueOf(elementName)).build());
		});
	}


	private static <T extends Data> void runIfValid(final T nameData, final Runnable updateRunnable, final String propertyName)
	{
		if (nameData == null) {
			return;
		}
		else if (nameData.isNIL()) {
			RQLUtil.throwNilInvalidUpdateException(propertyName);
			// The return keeps the update from running for a NIL value, even if the helper returns
			// without throwing.
			return;
		}
		updateRunnable.run();
	}

	private static <T> void runOrElse(final T value, final Runnable updateRunnable, final Runnable errorRunnable)
	{
		if (value == null) {
			errorRunnable.run();
		}
		else {
			updateRunnable.run();
		}
	}

}
