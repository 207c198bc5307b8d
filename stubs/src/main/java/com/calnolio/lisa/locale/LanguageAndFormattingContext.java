// Stand-in for the maker's library com.calnolio.lisa.locale: runs code with a given UI language and formats set for the current thread, restoring the earlier ones after.
package com.calnolio.lisa.locale;

import java.util.concurrent.Callable;

import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.locale.uilangueandformatting.LanguageAndFormattingProvider;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class LanguageAndFormattingContext {

	private final UILanguageTag uiLanguageTag;
	private final UINumberFormat uiNumberFormat;
	private final UINegativeNumberFormat uiNegativeNumberFormat;
	private final UIDateFormat uiDateFormat;

	public LanguageAndFormattingContext(UILanguageTag uiLanguageTag, UINumberFormat uiNumberFormat,
			UINegativeNumberFormat uiNegativeNumberFormat, UIDateFormat uiDateFormat) {
		this.uiLanguageTag = uiLanguageTag;
		this.uiNumberFormat = uiNumberFormat;
		this.uiNegativeNumberFormat = uiNegativeNumberFormat;
		this.uiDateFormat = uiDateFormat;
	}

	public static void applyToCurrentThread(LanguageAndFormattingProvider provider) {
		UILocaleManager.setThreadUILanguage(provider.getUILanguageTag());
		UILocaleManager.setThreadUINumberFormat(provider.getUINumberFormat());
		UILocaleManager.setThreadUINegativeNumberFormat(provider.getUINegativeNumberFormat());
		UILocaleManager.setThreadUIDateFormat(provider.getUIDateFormat());
	}

	private void apply() {
		UILocaleManager.setThreadUILanguage(uiLanguageTag);
		UILocaleManager.setThreadUINumberFormat(uiNumberFormat);
		UILocaleManager.setThreadUINegativeNumberFormat(uiNegativeNumberFormat);
		UILocaleManager.setThreadUIDateFormat(uiDateFormat);
	}

	private static void restore(UITranslationService before) {
		UILocaleManager.setThreadUILanguage(before.getUILanguageTag());
		UILocaleManager.setThreadUINumberFormat(before.getUINumberFormat());
		UILocaleManager.setThreadUINegativeNumberFormat(before.getUINegativeNumberFormat());
		UILocaleManager.setThreadUIDateFormat(before.getUIDateFormat());
	}

	public <T> T callInLocaleContext(Callable<T> callable) throws Exception {
		UITranslationService before = UILocaleManager.getTranslationService();
		String[] snapshot = { before.getKey() };
		UILanguageTag l = before.getUILanguageTag();
		UINumberFormat n = before.getUINumberFormat();
		UINegativeNumberFormat nn = before.getUINegativeNumberFormat();
		UIDateFormat d = before.getUIDateFormat();
		apply();
		try {
			return callable.call();
		} finally {
			restore(new UILanguageAndFormattingSnapshot(l, n, nn, d, snapshot[0]));
		}
	}

	public void runInLocaleContext(Runnable runnable) {
		try {
			callInLocaleContext(() -> {
				runnable.run();
				return null;
			});
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class UILanguageAndFormattingSnapshot implements UITranslationService {

		private final UILanguageTag l;
		private final UINumberFormat n;
		private final UINegativeNumberFormat nn;
		private final UIDateFormat d;
		private final String key;

		UILanguageAndFormattingSnapshot(UILanguageTag l, UINumberFormat n, UINegativeNumberFormat nn, UIDateFormat d, String key) {
			this.l = l;
			this.n = n;
			this.nn = nn;
			this.d = d;
			this.key = key;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public UILanguageTag getUILanguageTag() {
			return l;
		}

		@Override
		public UINumberFormat getUINumberFormat() {
			return n;
		}

		@Override
		public UINegativeNumberFormat getUINegativeNumberFormat() {
			return nn;
		}

		@Override
		public UIDateFormat getUIDateFormat() {
			return d;
		}

		@Override
		public ln.base_data.locale.DataFormatContext getDataFormatContext() {
			return UILocale.getDefaultUILocale().getDataFormatContext();
		}
	}
}
