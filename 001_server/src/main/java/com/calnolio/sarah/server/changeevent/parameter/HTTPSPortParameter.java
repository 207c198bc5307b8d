/*
 * Records an HTTPS port number as a change-event parameter under the constant 1067, shown as a
 * boxed Integer and persisted as its decimal string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class HTTPSPortParameter extends ChangeEventParameter {
	private final int port;


	public HTTPSPortParameter(int port) {
		super(1067);

		this.port = port;
	}

	public HTTPSPortParameter(String persistantValue) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text; "8443"
		// becomes 8443.
		this(Integer.parseInt(persistantValue));
	}

	@NotNull
	@Override
	public Data getColumnHeader() {
		return UIText.DE("HTTPS-Port");
	}

	public Object getColumnKey() {
		return "httpsPortKey";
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
}
