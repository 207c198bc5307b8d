/*
 * Per-type settings contract: load from server info, write entries back, validate (NIL means
 * valid).
 */
package com.calnolio.sarah.admin.authentication;

import java.util.Map;

import ln.base_data.i18n.UIText;

public interface AuthenticationConfigModelDelegate {
	void loadData(Map<?, ?> info);
	void commitChanges(Map<String, Object> info);

	UIText validate();
}
