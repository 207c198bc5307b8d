// Stand-in for the maker's library com.calnolio.changeevent: a change event parameter holding a name.
package com.calnolio.changeevent.database.model.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class LoginNameParameter extends ChangeEventParameter {

	private static final long serialVersionUID = 1L;

	private final String value;

	public LoginNameParameter(String value) {
		super(3);
		this.value = value;
	}

	@Override
	public Data getColumnHeader() {
		return UIText.DE("Anmeldename");
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public Object getColumnKey() {
		return "LoginNameParameter";
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		return value;
	}
}
