// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a text field for a web server (host, host:port or URL), read as an HTTPHost; a malformed entry gives no host (as a cell editor's value: the text), unless the field accepts malformed hosts, which then keeps the text as the host name.
package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.web.shared.HTTPHost;

public class HTTPHostField extends StringField {

	/** Makes the field accept an entry that is no well-formed host. */
	public static class AcceptMalformedHostErrorHandler {
	}

	private final boolean acceptMalformed;

	public HTTPHostField(Object errorHandler) {
		this.acceptMalformed = errorHandler instanceof AcceptMalformedHostErrorHandler;
	}

	public HTTPHostField() {
		this(null);
	}

	/** The host entered; null for an empty field or a malformed entry (unless malformed entries are accepted). */
	public HTTPHost getHTTPHost() {
		String text = getText() == null ? "" : getText().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return new HTTPHost(text);
		} catch (ln.imdb.string.WrongCharacterException e) {
			return acceptMalformed ? new HTTPHost(text, 443, true) : null;
		}
	}

	/** As a cell editor's value: the host entered, or the text as typed when it names no host. */
	@Override
	public Object getValue() {
		HTTPHost host = getHTTPHost();
		return host != null ? host : getText();
	}

	public void setValue(HTTPHost host) {
		setText(host == null ? "" : host.getURL());
	}
}
