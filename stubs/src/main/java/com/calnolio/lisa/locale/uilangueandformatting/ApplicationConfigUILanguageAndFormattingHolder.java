// Stand-in for the maker's library com.calnolio.lisa.locale: the UI language and formats kept in a configuration file, with their XML form.
package com.calnolio.lisa.locale.uilangueandformatting;

import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocale;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.xml.LNElement;

public class ApplicationConfigUILanguageAndFormattingHolder implements UILanguageAndFormattingCapable, java.io.Serializable {

	private UILanguageTag uiLanguageTag;
	private UIDateFormat uiDateFormat;
	private UINumberFormat uiNumberFormat;
	private UINegativeNumberFormat uiNegativeNumberFormat;
	private FontSize uiFontSize = FontSize.FONT_SIZE_100;

	public ApplicationConfigUILanguageAndFormattingHolder(UILocale locale) {
		this(locale.getUILanguageTag(), locale.getUIDateFormat(), locale.getUINumberFormat(), locale.getUINegativeNumberFormat(),
				FontSize.FONT_SIZE_100);
	}

	public ApplicationConfigUILanguageAndFormattingHolder(UILanguageTag uiLanguageTag, UIDateFormat uiDateFormat,
			UINumberFormat uiNumberFormat, UINegativeNumberFormat uiNegativeNumberFormat, FontSize uiFontSize) {
		this.uiLanguageTag = uiLanguageTag;
		this.uiDateFormat = uiDateFormat;
		this.uiNumberFormat = uiNumberFormat;
		this.uiNegativeNumberFormat = uiNegativeNumberFormat;
		this.uiFontSize = uiFontSize;
	}

	@Override
	public UILanguageTag getUILanguageTag() {
		return uiLanguageTag;
	}

	public void setUILanguageTag(UILanguageTag uiLanguageTag) {
		this.uiLanguageTag = uiLanguageTag;
	}

	@Override
	public UIDateFormat getUIDateFormat() {
		return uiDateFormat;
	}

	public void setUIDateFormat(UIDateFormat uiDateFormat) {
		this.uiDateFormat = uiDateFormat;
	}

	@Override
	public UINumberFormat getUINumberFormat() {
		return uiNumberFormat;
	}

	public void setUINumberFormat(UINumberFormat uiNumberFormat) {
		this.uiNumberFormat = uiNumberFormat;
	}

	@Override
	public UINegativeNumberFormat getUINegativeNumberFormat() {
		return uiNegativeNumberFormat;
	}

	public void setUINegativeNumberFormat(UINegativeNumberFormat uiNegativeNumberFormat) {
		this.uiNegativeNumberFormat = uiNegativeNumberFormat;
	}

	@Override
	public FontSize getUIFontSize() {
		return uiFontSize;
	}

	public void setUIFontSize(FontSize uiFontSize) {
		this.uiFontSize = uiFontSize;
	}

	public LNElement getLNElement(String name) {
		LNElement e = new LNElement(name);
		// A value not set is left out (and stays as it is when read back).
		e.setAttribute("uiLanguage", uiLanguageTag == null ? null : uiLanguageTag.name());
		e.setAttribute("uiDateFormat", uiDateFormat == null ? null : uiDateFormat.name());
		e.setAttribute("uiNumberFormat", uiNumberFormat == null ? null : uiNumberFormat.getKey());
		e.setAttribute("uiNegativeNumberFormat", uiNegativeNumberFormat == null ? null : uiNegativeNumberFormat.getKey());
		e.setAttribute("uiFontSize", uiFontSize == null ? null : uiFontSize.toPersistent());
		return e;
	}

	public void initByLNElement(LNElement e) {
		UILanguageTag tag = UILanguageTag.getByString(e.getAttribute("uiLanguage"));
		if (tag != null) {
			uiLanguageTag = tag;
		}
		if (e.getAttribute("uiDateFormat") != null) {
			uiDateFormat = UIDateFormat.valueOf(e.getAttribute("uiDateFormat"));
		}
		if (e.getAttribute("uiNumberFormat") != null) {
			uiNumberFormat = UINumberFormat.valueOf(e.getAttribute("uiNumberFormat"));
		}
		if (e.getAttribute("uiNegativeNumberFormat") != null) {
			uiNegativeNumberFormat = UINegativeNumberFormat.valueOf(e.getAttribute("uiNegativeNumberFormat"));
		}
		uiFontSize = FontSize.fromPersistent(e.getAttribute("uiFontSize"));
	}
}
