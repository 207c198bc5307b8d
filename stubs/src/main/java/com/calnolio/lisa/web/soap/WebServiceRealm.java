// Stand-in for the maker's library com.calnolio.lisa.web: the realm (namespace) a web service function belongs to.
package com.calnolio.lisa.web.soap;

@FunctionalInterface
public interface WebServiceRealm {

	String getName();
}
