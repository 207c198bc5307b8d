// Stand-in for the maker's library com.calnolio.lisa.locale: the values of the language-and-formatting dialog by setting key, observable, and the settings they make up.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UINegativeNumberFormatWrapper;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class UILanguageAndFormattingDialogModel implements PanelModel {

	private final Map<String, Object> values;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(support);

	public UILanguageAndFormattingDialogModel(Map<String, Object> values) {
		this.values = new HashMap<>(values);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) values.get(key);
	}

	@Override
	public void set(String key, Object value) {
		Object old = values.put(key, value);
		support.firePropertyChange(key, old, value);
	}

	@Override
	public void firePropertyChange(String key) {
		support.firePropertyChange(key, null, values.get(key));
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return propertyChangeFacade;
	}

	/** The chosen settings; missing ones are those of the default UI locale. */
	public UILanguageAndFormattingCapable createUILanguageAndFormattingContainer() {
		UILocale d = UILocale.getDefaultUILocale();
		Object lang = values.get("UILanguageChooserKey");
		Object date = values.get("UIDateFormatChooserKey");
		Object number = values.get("UINumberFormatChooserKey");
		Object negative = values.get("UINegativeNumberFormatChooserKey");
		Object zoom = values.get("UIZoomChooserKey");
		UILanguageTag tag = lang instanceof UILanguageTag ? (UILanguageTag) lang : lang == null ? null : UILanguageTag.getByString(lang.toString());
		return new ApplicationConfigUILanguageAndFormattingHolder(tag == null ? d.getUILanguageTag() : tag,
				date instanceof UIDateFormat ? (UIDateFormat) date : date == null ? d.getUIDateFormat() : UIDateFormat.valueOf(date.toString()),
				number instanceof UINumberFormat ? (UINumberFormat) number : number == null ? d.getUINumberFormat() : UINumberFormat.valueOf(number),
				negative instanceof UINegativeNumberFormatWrapper ? ((UINegativeNumberFormatWrapper) negative).getNegativeNumberFormat()
						: negative instanceof UINegativeNumberFormat ? (UINegativeNumberFormat) negative
								: negative == null ? d.getUINegativeNumberFormat() : UINegativeNumberFormat.valueOf(negative),
				zoom instanceof FontSize ? (FontSize) zoom : FontSize.fromPersistent(zoom == null ? null : zoom.toString()));
	}
}
