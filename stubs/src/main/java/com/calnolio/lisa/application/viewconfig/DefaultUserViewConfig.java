// Stand-in for the maker's library com.calnolio.lisa.application: the user's view settings kept as properties.
package com.calnolio.lisa.application.viewconfig;

import java.util.HashSet;
import java.util.Set;

import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class DefaultUserViewConfig extends ViewConfig implements UserViewConfig {

	@Override
	protected ViewConfig newInstanceForCreateCopy() {
		return new DefaultUserViewConfig();
	}

	@Override
	public Object getLastUsedModelLocale() {
		return getProperty("lastUsedModelLocale");
	}

	@Override
	public void setLastUsedModelLocale(Object modelLocale) {
		setProperty("lastUsedModelLocale", modelLocale);
	}

	@Override
	public UILanguageTag getLastUsedUILanguage() {
		return (UILanguageTag) getProperty("lastUsedUILanguage");
	}

	@Override
	public void setLastUsedUILanguage(UILanguageTag language) {
		setProperty("lastUsedUILanguage", language);
	}

	@Override
	public UIDateFormat getLastUsedUIDateFormat() {
		return (UIDateFormat) getProperty("lastUsedUIDateFormat");
	}

	@Override
	public void setLastUsedUIDateFormat(UIDateFormat format) {
		setProperty("lastUsedUIDateFormat", format);
	}

	@Override
	public UINumberFormat getLastUsedUINumberFormat() {
		return (UINumberFormat) getProperty("lastUsedUINumberFormat");
	}

	@Override
	public void setLastUsedUINumberFormat(UINumberFormat format) {
		setProperty("lastUsedUINumberFormat", format);
	}

	@Override
	public UINegativeNumberFormat getLastUsedUINegativeNumberFormat() {
		return (UINegativeNumberFormat) getProperty("lastUsedUINegativeNumberFormat");
	}

	@Override
	public void setLastUsedUINegativeNumberFormat(UINegativeNumberFormat format) {
		setProperty("lastUsedUINegativeNumberFormat", format);
	}

	@Override
	public FontSize getLastUsedUIFontSize() {
		return (FontSize) getProperty("lastUsedUIFontSize");
	}

	@Override
	public void setLastUsedUIFontSize(FontSize fontSize) {
		setProperty("lastUsedUIFontSize", fontSize);
	}

	@SuppressWarnings("unchecked")
	private Set<String> collapsed() {
		Object v = getProperty("taskLogCollapsedSet");
		return v instanceof Set ? (Set<String>) v : new HashSet<>();
	}

	@Override
	public java.util.Map<String, Object> toMap() {
		return storeToPersistent();
	}

	@Override
	public boolean isTaskLogCollapsed(String key) {
		return collapsed().contains(key);
	}

	@Override
	public void collapseTaskLog(String key) {
		Set<String> s = new HashSet<>(collapsed());
		s.add(key);
		setProperty("taskLogCollapsedSet", s);
	}

	@Override
	public void expandTaskLog(String key) {
		Set<String> s = new HashSet<>(collapsed());
		s.remove(key);
		setProperty("taskLogCollapsedSet", s);
	}
}
