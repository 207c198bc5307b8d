// Stand-in for the maker's library com.calnolio.common: the interface EnvironmentConfiguration: the members that the project's classes implement or call, no state of its own.
package com.calnolio.common.ide.external;

public interface EnvironmentConfiguration {

	com.calnolio.lisa.web.shared.HTTPHost getHTTPHost();

	com.calnolio.lisa.web.client.ProxyConfig getProxyConfig();

	java.lang.String getSessionID();

	ln.imdb.string.ModelKey getModelKey();

	java.lang.String getUserName();

	<T> T getExternalParameter(java.lang.String key);

	void addExternalParameter(java.lang.String key, Object input);
}
