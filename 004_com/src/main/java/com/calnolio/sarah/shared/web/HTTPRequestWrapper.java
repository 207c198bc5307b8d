package com.calnolio.sarah.shared.web;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One incoming HTTP request. A content length of -1 does not mean an empty body, so readers such
 * as HTTPContent.readSarahContent must not use it as a size; the body then has to be read from
 * getInputStream until it ends. getContent, getTextContent and getURLProperties may return null,
 * and isContentType returns false while no content is present.
 */
public interface HTTPRequestWrapper {

	/**
	 * Returns the requested URI.
	 * The returned URI include everything, between the hostname and the contextpath
	 * @return the requested URI
	 */
	String getRequestURI();
	
	/**
	 * Returns parsed URL properties - or null
	 * @return parsed URL properties
	 */
	Properties getURLProperties();
	
	/**
	 * Returns the requested field value
	 * @param name the field name to return the value to
	 * @return the field value (or null)
	 */
	@Nullable
	String getHeader(@NotNull String name);
	
	/**
	 * Check whether the connection used for this request can be used for another request
	 * @return true if the connection will be reused
	 */
	boolean isKeepAliveConnection();

	/**
	 * Returns the content or null.
	 * Content is null by default but might be defined when a web request is a POST or PUT.
	 * @return the content or null
	 */
	byte[] getContent();

	/**
	 * Returns the content type
	 * @return the content type
	 */
	String getContentType();

	/**
	 * Allow the retrieval of binary content.
	 * Please note: usually getContent would need to be invoked before getInputStream() might be used.
	 * Decompression however happens automatically in underlying classes.
	 * @return an input stream to read data from
	 * @throws IOException in case creating the input stream would fail
	 */
	InputStream getInputStream() throws IOException;


	/**
	 * Check whether this request is of a certain content type
	 * @param type the string representing the expected type
	 * @return false if there is no content (yet) or if the provided content type is not equal to the found one
	 */
	boolean isContentType(String type);

	/**
	 * Checks and returns the text content in UTF-8 format or null.
	 * Content is null by default but might be defined when a web request is a POST or PUT.
	 * @return a string of content informations (or null)
	 */
	String getTextContent();

	/**
	 * Returns the parsed content size for this requests.
	 * If there was no content or the content size could not be parsed it will simply return -1.
	 * The latter does not mean that there is truely no content - the request may still have been encoded in chunks.
	 * In that case it is required to read from the input stream until read returns -1.
	 * @return -1 in case the content size could not be parsed - otherwise it will show the parsed size
	 */
	int getContentLength();

	/**
	 * Returns the HTTP method, e.g. GET or POST
	 * @return the HTTP method
	 */
	String getMethod();

	/**
	 * Returns the path after the servlet path - or null
	 * @return the path info or null
	 */
	@Nullable
	String pathInfo();
}
