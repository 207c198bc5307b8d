// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a navigation point inside the application, written as an internal URL.
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.string.ModelKey;

public class InternalNavigationPoint implements NavigationPoint {

	private NameData<?> name;

	public InternalNavigationPoint() {
	}

	public InternalNavigationPoint(NameData<?> name) {
		this.name = name;
	}

	public void setName(NameData<?> name) {
		this.name = name;
	}

	@Override
	public Name getName() {
		return name == null ? Name.NIL : Name.valueOf(name);
	}

	private Symbol symbol;

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/** The key of the section the point leads to: the type of its URL, unless a subclass knows it. */
	public String getSectionKey() {
		return getInternalURL().getType();
	}

	public InternalURL getInternalURL() {
		InternalURL url = InternalURL.createEmptyLnfcUri();
		if (name != null) {
			url.setName(String.valueOf(name));
		}
		return url;
	}

	/** The internal URL, with the model it belongs to. */
	public String createExternalURL(ModelKey modelKey) {
		InternalURL url = getInternalURL();
		url.put("model", String.valueOf(modelKey));
		return url.toInternalForm(true);
	}
}
