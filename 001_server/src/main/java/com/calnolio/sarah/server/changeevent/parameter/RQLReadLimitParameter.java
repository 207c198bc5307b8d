/*
 * Holds an RQL read limit as an int under superclass ID 1062. The value -1 is displayed as
 * infinitySymbol, while storage always keeps the plain number.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * RQL read limit parameter usage.
 */
public class RQLReadLimitParameter extends ChangeEventParameter {

	private final int readLimit;

	private static final String infinitySymbol = "\u221E";

	public RQLReadLimitParameter(int readLimit) {

		super(1062);
		this.readLimit = readLimit;
	}

	public RQLReadLimitParameter(String readLimit) {

		// Integer.parseInt throws NumberFormatException for null or non-numeric text such as
		// "abc", so no parameter is created.
		this(Integer.parseInt(readLimit));
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("RQL-Zugriffe lesend");
	}

	public Object getColumnKey() {
		return "rqlReadLimitKey";
	}

	@Override
	public Object getValue() {
		// Example: -1 returns infinitySymbol and 250 returns the boxed Integer 250; only exactly
		// -1 is replaced.
		return readLimit == -1 ? infinitySymbol : readLimit;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		// Stores the raw number, so -1 persists as "-1" and parses back through the String
		// constructor.
		return Integer.toString(readLimit);
	}
}
