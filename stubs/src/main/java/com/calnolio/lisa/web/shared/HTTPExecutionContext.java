// Stand-in for the maker's library com.calnolio.lisa.web: what the server knows about one HTTP request while it runs: client address, credentials, user, security manager, UI language and formats.
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.permission.UserSecurityManager;
import ln.base_data.text.Name;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class HTTPExecutionContext {

	private final String hostName;
	private final int port;
	private Credentials credentials;
	private UserSecurityManager securityManager;
	private Name userName;
	private String anonymousUserId;
	private UILanguageTag uiLanguageTag;
	private UINumberFormat uiNumberFormat;
	private UINegativeNumberFormat uiNegativeNumberFormat;
	private UIDateFormat uiDateFormat;

	public HTTPExecutionContext(String hostName, int port) {
		this.hostName = hostName;
		this.port = port;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	/** The client as "host:port". */
	public String getClientName() {
		return hostName + ":" + port;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}

	public UserSecurityManager getSecurityManager() {
		return securityManager;
	}

	public void setSecurityManager(UserSecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	public void setUserInformation(Name userName, String anonymousUserId) {
		this.userName = userName;
		this.anonymousUserId = anonymousUserId;
	}

	public void setUserInformation(String userName, String anonymousUserId) {
		setUserInformation(userName == null ? null : Name.safeValueOf(userName), anonymousUserId);
	}

	public String getUserName() {
		return userName == null ? null : userName.stringValue();
	}

	public String getAnonymousUserId() {
		return anonymousUserId;
	}

	public UILanguageTag getUILanguageTag() {
		return uiLanguageTag;
	}

	public void setUILanguageTag(UILanguageTag uiLanguageTag) {
		this.uiLanguageTag = uiLanguageTag;
	}

	public UINumberFormat getUINumberFormat() {
		return uiNumberFormat;
	}

	public void setUINumberFormat(UINumberFormat uiNumberFormat) {
		this.uiNumberFormat = uiNumberFormat;
	}

	public UINegativeNumberFormat getUINegativeNumberFormat() {
		return uiNegativeNumberFormat;
	}

	public void setUINegativeNumberFormat(UINegativeNumberFormat uiNegativeNumberFormat) {
		this.uiNegativeNumberFormat = uiNegativeNumberFormat;
	}

	public UIDateFormat getUIDateFormat() {
		return uiDateFormat;
	}

	public void setUIDateFormat(UIDateFormat uiDateFormat) {
		this.uiDateFormat = uiDateFormat;
	}
}
