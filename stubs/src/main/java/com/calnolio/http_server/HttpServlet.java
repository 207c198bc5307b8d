// Stand-in for the maker's library com.calnolio.http_server: a servlet of the HTTP server; methods it does not serve are refused.
package com.calnolio.http_server;

import java.io.IOException;

import com.calnolio.http.HttpStatus;

public interface HttpServlet {

	default HttpResponse onGet(HttpRequest request) throws IOException {
		return HttpResponse.of(HttpStatus.METHOD_NOT_ALLOWED);
	}

	default HttpResponse onPost(HttpRequest request) throws IOException {
		return HttpResponse.of(HttpStatus.METHOD_NOT_ALLOWED);
	}

	default HttpResponse onPut(HttpRequest request) throws IOException {
		return HttpResponse.of(HttpStatus.METHOD_NOT_ALLOWED);
	}

	default HttpResponse onDelete(HttpRequest request) throws IOException {
		return HttpResponse.of(HttpStatus.METHOD_NOT_ALLOWED);
	}

	default HttpResponse onHead(HttpRequest request) throws IOException {
		return onGet(request);
	}
}
