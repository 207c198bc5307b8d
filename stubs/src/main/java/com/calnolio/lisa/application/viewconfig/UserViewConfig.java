// Stand-in for the maker's library com.calnolio.lisa.application: the view settings kept for the user (last used language and formats, collapsed task logs).
package com.calnolio.lisa.application.viewconfig;

import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public interface UserViewConfig {

	Object getLastUsedModelLocale();

	void setLastUsedModelLocale(Object modelLocale);

	UILanguageTag getLastUsedUILanguage();

	void setLastUsedUILanguage(UILanguageTag language);

	UIDateFormat getLastUsedUIDateFormat();

	void setLastUsedUIDateFormat(UIDateFormat format);

	UINumberFormat getLastUsedUINumberFormat();

	void setLastUsedUINumberFormat(UINumberFormat format);

	UINegativeNumberFormat getLastUsedUINegativeNumberFormat();

	void setLastUsedUINegativeNumberFormat(UINegativeNumberFormat format);

	FontSize getLastUsedUIFontSize();

	void setLastUsedUIFontSize(FontSize fontSize);

	boolean isTaskLogCollapsed(String key);

	void collapseTaskLog(String key);

	void expandTaskLog(String key);

	java.beans.PropertyChangeSupport getPropertyChangeFacade();

	/** The favourites the program offers the user (sections to open with one click); none unless the program names some. */
	default com.calnolio.lisa.applicationframe.favorites.FavoriteConfig getFavoriteConfig() {
		return new com.calnolio.lisa.applicationframe.favorites.FavoriteConfig(true, new com.calnolio.lisa.applicationframe.favorites.Favorite[0]);
	}

	/** The settings as a map, to be stored for the user. */
	java.util.Map<String, Object> toMap();
}
