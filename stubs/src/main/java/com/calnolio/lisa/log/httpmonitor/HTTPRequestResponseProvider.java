// Stand-in for the maker's library com.calnolio.lisa.log: something whose HTTP requests and responses the HTTP monitor can show.
package com.calnolio.lisa.log.httpmonitor;

public interface HTTPRequestResponseProvider {
}
