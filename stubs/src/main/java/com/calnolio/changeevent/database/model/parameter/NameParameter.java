// Stand-in for the maker's library com.calnolio.changeevent: a change event parameter holding a name.
package com.calnolio.changeevent.database.model.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class NameParameter extends ChangeEventParameter {

	private static final long serialVersionUID = 1L;

	private final NameData value;

	public NameParameter(NameData value) {
		this(value, 1);
	}

	NameParameter(NameData value, int parameterID) {
		super(parameterID);
		this.value = value;
	}

	public NameParameter(Name value) {
		this((NameData) value);
	}

	@Override
	public Data getColumnHeader() {
		return UIText.DE("Name");
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public Object getColumnKey() {
		return "NameParameter";
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		return value == null ? "" : value.toString();
	}
}
