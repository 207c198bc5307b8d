// Stand-in for the maker's library com.calnolio.lisa.locale: holds the UI language and formats (global, overridable per thread) and tells localizable parts when they change.
package com.calnolio.lisa.locale;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.calnolio.lisa.locale.spi.UITranslationService;
import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public final class UILocaleManager {

	/** The settings the language-and-formatting dialog can change. */
	public enum UILocaleSettingID {
		UILanguageChooserKey, UIDateFormatChooserKey, UINumberFormatChooserKey, UINegativeNumberFormatChooserKey, UIZoomChooserKey
	}

	/** One row of the language-and-formatting dialog. */
	public interface UILocaleSetting {

		UILocaleSettingID getSettingID();
	}

	private static final class Settings implements UITranslationService, Cloneable {

		UILocale locale = UILocale.getDefaultUILocale();
		UILanguageTag language = locale.getUILanguageTag();
		UINumberFormat numberFormat = locale.getUINumberFormat();
		UINegativeNumberFormat negativeNumberFormat = locale.getUINegativeNumberFormat();
		UIDateFormat dateFormat = locale.getUIDateFormat();
		FontSize fontSize = FontSize.FONT_SIZE_100; // kept and shown only: UI scaling is off

		Settings copy() {
			try {
				return (Settings) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		boolean sameAs(Settings o) {
			return language == o.language && numberFormat == o.numberFormat && negativeNumberFormat == o.negativeNumberFormat
					&& dateFormat == o.dateFormat && fontSize == o.fontSize;
		}

		void setLanguage(UILanguageTag tag) {
			language = tag;
			locale = tag == UILanguageTag.GERMAN ? UILocale.German : UILocale.English_US;
		}

		@Override
		public String getKey() {
			return locale.getKey();
		}

		@Override
		public UILanguageTag getUILanguageTag() {
			return language;
		}

		@Override
		public UINumberFormat getUINumberFormat() {
			return numberFormat;
		}

		@Override
		public UINegativeNumberFormat getUINegativeNumberFormat() {
			return negativeNumberFormat;
		}

		@Override
		public UIDateFormat getUIDateFormat() {
			return dateFormat;
		}

		@Override
		public DataFormatContext getDataFormatContext() {
			return new DataFormatContext(locale.getDataFormatContext().getLocale(), java.util.TimeZone.getDefault(), dateFormat.getPattern(), numberFormat,
					negativeNumberFormat);
		}
	}

	private static final UILocaleManager INSTANCE = new UILocaleManager();

	private final Settings global = new Settings();
	private final ThreadLocal<Settings> threadSettings = new ThreadLocal<>();
	private final List<WeakReference<Localizable>> localizables = new ArrayList<>();

	private UILocaleManager() {
	}

	public static UILocaleManager getInstance() {
		return INSTANCE;
	}

	private Settings current() {
		Settings s = threadSettings.get();
		return s != null ? s : global;
	}

	private Settings forThread() {
		Settings s = threadSettings.get();
		if (s == null) {
			s = global.copy();
			threadSettings.set(s);
		}
		return s;
	}

	public static UITranslationService getTranslationService() {
		return INSTANCE.current();
	}

	/** The translation service of this thread, or (false) the global one. */
	public UITranslationService getTranslationService(boolean threadSpecific) {
		return threadSpecific ? current() : global;
	}

	public static UITranslationService getTranslationService(LanguageTag tag) {
		UILocale l = UILocale.getUILocale(tag);
		return l != null ? l : getTranslationService();
	}

	public static UILocale getUILocale() {
		return INSTANCE.current().locale;
	}

	public static UINumberFormat getUINumberFormat() {
		return INSTANCE.current().numberFormat;
	}

	public static UINegativeNumberFormat getUINegativeNumberFormat() {
		return INSTANCE.current().negativeNumberFormat;
	}

	public static UIDateFormat getUIDateFormat() {
		return INSTANCE.current().dateFormat;
	}

	public static void setThreadUILanguage(UILanguageTag tag) {
		if (tag != null) {
			INSTANCE.forThread().setLanguage(tag);
		}
	}

	public static void setThreadUINumberFormat(UINumberFormat format) {
		if (format != null) {
			INSTANCE.forThread().numberFormat = format;
		}
	}

	public static void setThreadUINegativeNumberFormat(UINegativeNumberFormat format) {
		if (format != null) {
			INSTANCE.forThread().negativeNumberFormat = format;
		}
	}

	public static void setThreadUIDateFormat(UIDateFormat format) {
		if (format != null) {
			INSTANCE.forThread().dateFormat = format;
		}
	}

	public DataFormatContext getDataFormatContext() {
		return current().getDataFormatContext();
	}

	/** The language in which the user's data (not the UI) is shown. */
	public Text getUserDataLanguage() {
		return Text.valueOf(current().locale.getDocumentLanguageTag());
	}

	public List<UILanguageTag> getChoosableUILanguages() {
		return java.util.Arrays.asList(UILanguageTag.values());
	}

	public synchronized void addLocalizableWeakReference(Localizable localizable) {
		localizables.add(new WeakReference<>(localizable));
	}

	public void notifyLocalizableWeakReferences() {
		List<Localizable> alive = new ArrayList<>();
		synchronized (this) {
			for (Iterator<WeakReference<Localizable>> it = localizables.iterator(); it.hasNext();) {
				Localizable l = it.next().get();
				if (l == null) {
					it.remove();
				} else {
					alive.add(l);
				}
			}
		}
		alive.forEach(Localizable::localeChanged);
	}

	/** The global settings by setting key (the names of UILocaleSettingID), as the persisted values. */
	public Map<String, Object> getUILanguageAndFormattingAsMap() {
		Map<String, Object> map = new HashMap<>();
		map.put(UILocaleSettingID.UILanguageChooserKey.name(), global.language.name());
		map.put(UILocaleSettingID.UIDateFormatChooserKey.name(), global.dateFormat.name());
		map.put(UILocaleSettingID.UINumberFormatChooserKey.name(), global.numberFormat.getKey());
		map.put(UILocaleSettingID.UINegativeNumberFormatChooserKey.name(), global.negativeNumberFormat.getKey());
		map.put(UILocaleSettingID.UIZoomChooserKey.name(), global.fontSize.toPersistent());
		return map;
	}

	/** Takes new global settings; keys are UILocaleSettingIDs or their names, values enum constants or their names. */
	public void updateBy(Map<?, ?> values) {
		Settings before = global.copy();
		for (Map.Entry<?, ?> e : values.entrySet()) {
			if (e.getKey() == null || e.getValue() == null) {
				continue;
			}
			String key = e.getKey().toString();
			Object v = e.getValue();
			String s = v instanceof Data ? ((Data<?>) v).toString() : v.toString();
			if (key.equals(UILocaleSettingID.UILanguageChooserKey.name())) {
				UILanguageTag t = v instanceof UILanguageTag ? (UILanguageTag) v : UILanguageTag.getByString(s);
				if (t != null) {
					global.setLanguage(t);
				}
			} else if (key.equals(UILocaleSettingID.UIDateFormatChooserKey.name())) {
				global.dateFormat = v instanceof UIDateFormat ? (UIDateFormat) v : UIDateFormat.valueOf(s.toUpperCase(Locale.ROOT));
			} else if (key.equals(UILocaleSettingID.UINumberFormatChooserKey.name())) {
				global.numberFormat = v instanceof UINumberFormat ? (UINumberFormat) v : UINumberFormat.valueOf(s);
			} else if (key.equals(UILocaleSettingID.UINegativeNumberFormatChooserKey.name())) {
				global.negativeNumberFormat = v instanceof UINegativeNumberFormatWrapper ? ((UINegativeNumberFormatWrapper) v).getNegativeNumberFormat()
						: v instanceof UINegativeNumberFormat ? (UINegativeNumberFormat) v
						: UINegativeNumberFormat.valueOf(s);
			} else if (key.equals(UILocaleSettingID.UIZoomChooserKey.name())) {
				global.fontSize = v instanceof FontSize ? (FontSize) v : FontSize.fromPersistent(s);
			}
		}
		ln.base_locale.BaseLocaleManager.setDataFormatContext(global.getDataFormatContext());
		// only a change is told: settings taken again as they are (a restart's load) call no localizable
		if (!before.sameAs(global)) {
			notifyLocalizableWeakReferences();
		}
	}
}
