// Stand-in for the maker's library com.calnolio.lisa.web: produces the body of an HTTP message (as bytes, as a stream or written out) and its header fields.
package com.calnolio.lisa.web.shared;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.calnolio.http.client.Request;

public interface HTTPMessageContentHandler {

	void fillHTTPHeader(HTTPHeader header);

	void fillRequestHeader(Request request);

	byte[] getContent();

	InputStream getContentStream() throws IOException;

	void write(OutputStream out) throws IOException;

	void close();

	String logContent();
}
