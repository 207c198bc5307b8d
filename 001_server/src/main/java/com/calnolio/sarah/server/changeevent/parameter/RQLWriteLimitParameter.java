/*
 * Holds an RQL write limit as an int under superclass ID 1063. The value -1 is displayed as
 * infinitySymbol, while storage always keeps the plain number.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * RQL write limit parameter usage.
 */
public class RQLWriteLimitParameter extends ChangeEventParameter {

	private final int writeLimit;

	private static final String infinitySymbol = "\u221E";

	public RQLWriteLimitParameter(int writeLimit) {

		super(1063);
		this.writeLimit = writeLimit;
	}

	public RQLWriteLimitParameter(String writeLimit) {

		// Integer.parseInt throws NumberFormatException for null or non-numeric text such as
		// "abc", so no parameter is created.
		this(Integer.parseInt(writeLimit));
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("RQL-Zugriffe schreibend");
	}

	public Object getColumnKey() {
		return "rqlWriteLimitKey";
	}

	@Override
	public Object getValue() {
		// Example: -1 returns infinitySymbol and 40 returns the boxed Integer 40; any other
		// negative number is shown as it is.
		return writeLimit == -1 ? infinitySymbol : writeLimit;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		// Stores the raw number, so -1 persists as "-1" and parses back through the String
		// constructor.
		return Integer.toString(writeLimit);
	}
}
