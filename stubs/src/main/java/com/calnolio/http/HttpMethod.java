// Stand-in for the maker's library com.calnolio.http: the HTTP request methods.
package com.calnolio.http;

public enum HttpMethod {
	GET, HEAD, POST, PUT, DELETE, OPTIONS, PATCH
}
