// Stand-in for the maker's library com.calnolio.http: HttpClientConfigService with the members the project calls, values held in memory.
package com.calnolio.http.client.configuration.spi;

public interface HttpClientConfigService {

	com.calnolio.http.client.configuration.TlsConfiguration getTlsConfig();

	com.calnolio.base.misc.ProxySettings getSwManagerProxySettings();
}
