// Stand-in for the maker's library com.calnolio.http: the interface HttpClientConfigService: the members that the project's classes implement or call, no state of its own.
package com.calnolio.http.client.configuration.spi;

public interface HttpClientConfigService {

	com.calnolio.http.client.configuration.TlsConfiguration getTlsConfig();

	com.calnolio.base.misc.ProxySettings getSwManagerProxySettings();
}
