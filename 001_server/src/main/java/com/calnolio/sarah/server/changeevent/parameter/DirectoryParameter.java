/*
 * Records a directory string as a change-event parameter: the constructor passes the constant 1047
 * to ChangeEventParameter and keeps the string, which is returned unchanged for both display and
 * persistence.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

public class DirectoryParameter extends ChangeEventParameter {
	private final String directory;


	public DirectoryParameter(String directory) {
		super(1047);

		this.directory = directory;
	}

	@Override
	@NotNull
	public Data getColumnHeader() {
		return UIName.DE("Verzeichnis");
	}

	public Object getColumnKey() {
		return "directoryKey";
	}

	@Override
	public Object getValue() {
		return directory;
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return directory;
	}

	/**
	 * Equality and the hash depend on the directory alone, and the getClass check excludes
	 * subclasses; two instances whose directories are both null compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DirectoryParameter that = (DirectoryParameter) o;
		return Objects.equals(directory, that.directory);
	}

	@Override
	public int hashCode() {
		return Objects.hash(directory);
	}
}
