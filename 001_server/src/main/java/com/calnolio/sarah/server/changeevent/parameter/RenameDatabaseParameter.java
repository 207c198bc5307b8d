/*
 * Records a database rename under superclass ID 1078 as a single string made of the old name,
 * renameSeparator and the new name. getValue splits this string again and builds a localized "%1
 * zu %2" text with both parts as Name values.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class RenameDatabaseParameter extends ChangeEventParameter {

	private final String renameValue;
	private static final String renameSeparator = " ___rename to___ ";

	public RenameDatabaseParameter(String oldName, String newName) {

		super(1078);
		this.renameValue = oldName + renameSeparator + newName;
	}

	/**
	 * Takes a value that is already joined, as getPersistentValue returns it, and does not check
	 * that it contains renameSeparator.
	 */
	public RenameDatabaseParameter(String renameValue) {

		super(1078);
		this.renameValue = renameValue;
	}

	@Override
	public @NotNull Data getColumnHeader() {
		return UIText.DE("Datenbankname");
	}

	public Object getColumnKey() {
		return "renameDatabaseKey";
	}

	@Override
	public Object getValue() {
		// split reads renameSeparator as a regular expression. If the value has no separator,
		// names holds one element and names[1] throws ArrayIndexOutOfBoundsException.
		String[] names = renameValue.split(renameSeparator);
		return UIText.textDE("%1 zu %2").param("%1", Name.valueOf(names[0])).param("%2", Name.valueOf(names[1])).build();
	}

	public boolean isObjectIDValue() {
		return false;
	}

	protected String getPersistentValue() {
		return renameValue;
	}
}
