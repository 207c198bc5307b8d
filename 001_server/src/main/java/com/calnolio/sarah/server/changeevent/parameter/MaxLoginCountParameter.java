/*
 * Records a maximum login count as a change-event parameter under the constant 1064, persisted as
 * its decimal string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class MaxLoginCountParameter extends ChangeEventParameter {
	private final int count;

	private static final String infinitySymbol = "\u221e";

	public MaxLoginCountParameter(int count) {
		super(1064);

		this.count = count;
	}

	public MaxLoginCountParameter(String count) {
		this(Integer.parseInt(count));
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Angemeldete Benutzer");
	}

	public Object getColumnKey() {
		return "maxLoginCountKey";
	}

	@Override
	public Object getValue() {
		// -1 is displayed as the infinity symbol and any other count as a boxed Integer; the
		// persisted value stays "-1", so the string constructor restores it.
		return count == -1 ? infinitySymbol : count;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return Integer.toString(count);
	}
}
