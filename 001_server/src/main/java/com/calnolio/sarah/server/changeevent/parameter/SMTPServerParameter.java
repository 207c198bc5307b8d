/*
 * Wraps an SMTP server string under superclass ID 1048. The string is returned unchanged for
 * display and for storage. Equality and hashing depend only on that string.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * SmtpServer parameter usage.
 */
public class SMTPServerParameter extends ChangeEventParameter {

	private final String smtpServer;

	public SMTPServerParameter(String smtpServer) {

		super(1048);
		this.smtpServer = smtpServer;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("SMTP-Server");
	}

	public Object getColumnKey() {
		return "smtpServerKey";
	}

	@Override
	public Object getValue() {
		return smtpServer;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return smtpServer;
	}

	/**
	 * Two instances are equal only when their runtime class is exactly the same and their
	 * smtpServer matches. The parameter ID and superclass state are not compared, and a subclass
	 * instance never equals a base instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SMTPServerParameter that = (SMTPServerParameter) o;
		// Objects.equals treats two null servers as equal instead of throwing.
		return Objects.equals(smtpServer, that.smtpServer);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal objects get equal hash
		// codes.
		return Objects.hash(smtpServer);
	}
}
