/*
 * Change event parameter carrying a memory amount in MB as an int. It is shown under the German
 * header "Arbeitsspeicher" as a unit number with an MB suffix, and is persisted as its decimal
 * string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.util.UnitNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * This parameter describes an absolute memory setting in MB.
 */
public class AbsoluteMemoryParameter extends ChangeEventParameter {

	private final int memory;

	public AbsoluteMemoryParameter(int memory) {
		super(1068);
		this.memory = memory;
	}

	public AbsoluteMemoryParameter(String value) {
		// Rebuilds from the persisted decimal string; Integer.parseInt throws
		// NumberFormatException on empty or non-numeric text.
		this(Integer.parseInt(value));
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Arbeitsspeicher");
	}

	@Override
	public Object getColumnKey() {
		return "memoryKey";
	}

	@Override
	public Object getValue() {
		return new UnitNumber(memory, 0, false, "MB");
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		return Integer.toString(memory);
	}
}
