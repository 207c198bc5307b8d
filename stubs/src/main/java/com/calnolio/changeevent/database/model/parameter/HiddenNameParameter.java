// Stand-in for the maker's library com.calnolio.changeevent: a change event parameter holding a name.
package com.calnolio.changeevent.database.model.parameter;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class HiddenNameParameter extends NameParameter {

	private static final long serialVersionUID = 1L;

	public HiddenNameParameter(NameData value) {
		super(value, 2);
	}

	public HiddenNameParameter(Name value) {
		this((NameData) value);
	}

	@Override
	public Object getColumnKey() {
		return "HiddenNameParameter";
	}

	@Override
	public boolean isHiddenParameter() {
		return true;
	}
}
