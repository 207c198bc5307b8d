/*
 * Holds a memory percentage as an int under superclass ID 1086. For display the number is wrapped
 * in a UnitNumber with a "%" unit, while storage keeps only the digits.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.util.UnitNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * RelativeMemory parameter usage.
 */
public class RelativeMemoryParameter extends ChangeEventParameter {

	private final int memoryPercent;

	public RelativeMemoryParameter(int memoryPercent) {

		super(1086);
		this.memoryPercent = memoryPercent;
	}

	public RelativeMemoryParameter(String memoryPercent) {

		// Integer.parseInt throws NumberFormatException for null or non-numeric text, so no
		// parameter is created.
		this(Integer.parseInt((memoryPercent)));
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("Arbeitsspeicher");
	}

	public Object getColumnKey() {
		return "memoryKey";
	}

	@Override
	public Object getValue() {
		return new UnitNumber(memoryPercent, 0, false, "%");
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		// Example: 75 persists as "75" without the percent sign, which the String constructor can
		// parse back to 75.
		return Integer.toString(memoryPercent);
	}
}
