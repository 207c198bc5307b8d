/*
 * Captures, once in its constructor, the parts of an incoming HTTP request that file serving
 * needs, and offers static builders for the 404, empty-file and file responses. The fields are
 * final and are read through getters by the servlets in this package. createFileResponse streams
 * the file through a handler that logs the URL once it has been written.
 */
package com.calnolio.sarah.server.web;

import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.util.filehandling.MimeTypes;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.FileHTTPMessageContentHandler;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.web.connection.ErrorResponseUtils;
import com.calnolio.sarah.server.web.connection.JettyServlet;

import java.io.File;
import java.util.Properties;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.UTC;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public final class FileRequest implements AccessRequest {
	
	static HTTPResponse createNotFoundResponse(String url) {
		// Answers with status 404 and the default body that names the URL as invalid.
		return JettyServlet.createDefaultResponse("404 Not Found", ErrorResponseUtils.getInvalidUrlMessage(url));
	}
	
	static HTTPResponse createEmptyFileResponse(String url) {
		// An empty file is answered with 200 and a German plain-text notice instead of a
		// zero-length body, and the event is logged.
		SarahLogger.fileIsEmpty(url);
		final HTTPResponse resp = new HTTPResponse("200 OK");
		resp.setContentTextPlain(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Die URL '%1' zeigt auf eine leere Datei (Größe = 0 Bytes)!")
				.param("%1", Text.safeValueOf(url)).build()));
		resp.setKeepAliveConnection(false);
		return resp;
	}
	
	static HTTPResponse createFileResponse(String url, File file, boolean writeOnlyHeader) {
		final HTTPResponse resp = new HTTPResponse("200 OK");

		// The handler writes the file content when the response is sent and then logs the URL as
		// found.
		final FileHTTPMessageContentHandler contentHandler = new FileResourceHTTPMessageContentHandler(file, url);
		resp.setContentHandler(contentHandler);

		resp.setContentType(MimeTypes.getMimeType(file));
		resp.setLastModified(TimeUtil.legacyLongToUTC(file.lastModified()));
		// When true, as for a HEAD request, only the headers are written.
		resp.setWriteOnlyHeader(writeOnlyHeader);

		return resp;
	}
	
	private final String remoteHost;
	private final String url;
	private final boolean emptyBody;
	private final boolean keepAliveConnection;
	private final @NotNull UTC ifModifiedSince;
	private final Properties urlProperties;

	FileRequest(HttpRequest httpRequest) {
		this.remoteHost = httpRequest.remoteAddress().host();
		this.url = httpRequest.uri();
		// Only a HEAD request asks for an answer without a body (a GET has no body of its own either).
		this.emptyBody = httpRequest.method() == HttpMethod.HEAD;
		this.urlProperties = httpRequest.urlProperties();
		RHttpHeader rHttpHeader = httpRequest.header();
		// Is true only when the first Connection header value equals "keep-alive"; a missing
		// header or any other value gives false.
		this.keepAliveConnection = rHttpHeader.firstValue("Connection")
			.filter(v -> Util.equals(v, "keep-alive"))
			.isPresent();
		// An absent If-Modified-Since header is passed as null to createIfModifiedSinceDate, whose
		// result is stored in a field annotated @NotNull.
		this.ifModifiedSince = HTTPRequest.createIfModifiedSinceDate(rHttpHeader.firstValue("If-Modified-Since").orElse(null));
	}

	@Override
	public String getResourceLogFileDescription() {
		return "FileRequest on url: " + url;
	}
	
	@Override
	public String toString() {
		return "FileRequest{" + "url='" + url + '\'' + ", keepAliveConnection=" + keepAliveConnection + ", ifModifiedSince=" + ifModifiedSince + '}';
	}

	@Override
	public boolean isSuppressHTTPMonitoring() {
		return false;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getPropertyValue(String propertyName) {
		// Returns null for an absent property, as Properties.getProperty does; containsProperty
		// tells whether the key exists at all.
		return urlProperties.getProperty(propertyName);
	}

	public boolean containsProperty(String propertyName) {
		return urlProperties.containsKey(propertyName);
	}

	String getUrl() {
		return url;
	}

	boolean isEmptyBody() {
		return emptyBody;
	}

	boolean isKeepAliveConnection() {
		return keepAliveConnection;
	}

	@NotNull
	UTC getIfModifiedSince() {
		return ifModifiedSince;
	}
	
}
