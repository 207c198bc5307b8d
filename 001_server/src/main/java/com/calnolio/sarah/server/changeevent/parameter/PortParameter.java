/*
 * Records a port number as a change-event parameter under the constant 1049, shown as a boxed
 * Integer and persisted as its decimal string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class PortParameter extends ChangeEventParameter {
	private final int port;


	public PortParameter(int port) {
		super(1049);

		this.port = port;
	}

	public PortParameter(String port) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text.
		this(Integer.parseInt(port));
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("Port");
	}

	public Object getColumnKey() {
		return "portKey";
	}

	@Override
	public Object getValue() {
		return port;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return Integer.toString(port);
	}

	/**
	 * Equality and the hash use only the port and the exact class, so two parameters for the same
	 * port are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PortParameter that = (PortParameter) o;
		return port == that.port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(port);
	}

}
