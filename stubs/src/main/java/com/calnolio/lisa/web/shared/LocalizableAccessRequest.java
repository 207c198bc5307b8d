// Stand-in for the maker's library com.calnolio.lisa.web: a request that says in which UI language and formats it is answered.
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.spi.UITranslationService;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public interface LocalizableAccessRequest extends AccessRequest {

	UITranslationService getUITranslationService();

	default UINumberFormat getUINumberFormat() {
		return getUITranslationService().getUINumberFormat();
	}

	default UINegativeNumberFormat getUINegativeNumberFormat() {
		return getUITranslationService().getUINegativeNumberFormat();
	}

	default UIDateFormat getUIDateFormat() {
		return getUITranslationService().getUIDateFormat();
	}
}
