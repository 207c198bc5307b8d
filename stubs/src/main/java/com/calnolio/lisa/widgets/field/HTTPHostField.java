// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class HTTPHostField extends StringField {

	public static class AcceptMalformedHostErrorHandler {
	}

	private com.calnolio.lisa.web.shared.HTTPHost value;

	public HTTPHostField(Object a) {
	}

	public com.calnolio.lisa.web.shared.HTTPHost getHTTPHost() {
		return null;
	}

	public void setValue(com.calnolio.lisa.web.shared.HTTPHost a) {
		this.value = a;
	}

	public HTTPHostField() {
	}
}
