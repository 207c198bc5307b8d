/*
 * Adds security headers to an HTTP response from JVM system properties, using built-in defaults
 * when a property is unset. secureProxyResponse first sets five fixed headers, then calls
 * applyNoCacheHeaders, then applyCorsHeaders. The do-not-cache, origin-filter and CORS flags are
 * read once when the class loads, so changing those properties later has no effect. Every other
 * property is read again on each call. Every boolean flag is true unless its property is set to
 * something other than "true".
 */
package com.calnolio.sarah.server.web.webservice.security;

import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;

/**
 * Utility class for security headers filters
 */
public final class ResponseSecurityHeadersUtils {

	private static final Set<MediaType> STATIC_MEDIA_TYPES = Set.of(
			MediaType.valueOf("application/javascript"),
			MediaType.valueOf("image/*"),
			MediaType.valueOf("text/css"),
			MediaType.valueOf("application/font-woff2")
	);

	private static final String X_FRAME_OPTIONS_PROPERTY = "com.calnolio.x-frame-options";
	private static final String X_FRAME_OPTIONS_DEFAULT = "SAMEORIGIN";

	/**
	 * Enables the strict SameSite cookie protection. This property is set to true by default, but can be
	 * disabled manually if needed by setting it to false.
	 */
	public static final String COOKIE_SAME_SITE_STRICT_PROTECTION_ENABLED_PROPERTY = "com.calnolio.cookie-same-site-strict.enabled";

	private static final String DO_NOT_CACHE_PROPERTY = "com.calnolio.do-not-cache-web-session-data.enabled";
	/**
	 * Cached at class initialisation; an unset property yields true, so no-cache headers are on by
	 * default.
	 */
	private static final boolean DO_NOT_CACHE_WEB_SESSION_DATA_ENABLED = getBooleanProperty(DO_NOT_CACHE_PROPERTY);

	private static final String CONTENT_TYPE_OPTIONS_PROPERTY = "com.calnolio.content-type-options";
	private static final String CONTENT_TYPE_OPTIONS_DEFAULT = "nosniff";

	private static final String XSS_PROTECTION_PROPERTY = "com.calnolio.xss-protection";
	private static final String XSS_PROTECTION_DEFAULT = "1; mode=block";

	private static final String STRICT_TRANSPORT_PROPERTY = "com.calnolio.strict-transport-policy";
	private static final String STRICT_TRANSPORT_DEFAULT = "max-age=31536000; includeSubDomains";

	private static final String ORIGIN_FILTER_POLICY_ENABLED_PROPERTY = "com.calnolio.origin-filter-policy.enabled";
	/**
	 * Public and fixed at class load; for example, "-D...enabled=no" gives false, because only
	 * "true" (in any case) parses as true.
	 */
	public static final boolean ORIGIN_FILTER_POLICY_ENABLED = getBooleanProperty(ORIGIN_FILTER_POLICY_ENABLED_PROPERTY);
	// Content Security Policy: default-src is the fallback for all directives not listed explicitly
	private static final String CONTENT_SECURITY_POLICY_PROPERTY = "com.calnolio.content-security-policy";
	private static final String CONTENT_SECURITY_POLICY_DEFAULT =
		"default-src 'self'; script-src 'self'; child-src 'self'; frame-ancestors 'self';" +
		" style-src 'self' 'unsafe-inline'; font-src 'self' data:; img-src 'self' data:";

	private static final String CORS_FILTER_ENABLED_PROPERTY = "com.calnolio.cors-filter.enabled";
	private static final String CORS_ORIGIN_PROPERTY = "com.calnolio.cors-filter.origin";
	private static final String CORS_METHODS_PROPERTY = "com.calnolio.cors-filter.methods";
	private static final String CORS_HEADERS_PROPERTY = "com.calnolio.cors-filter.headers";
	private static final String CORS_EXPOSE_HEADERS_PROPERTY = "com.calnolio.cors-filter.expose-headers";
	private static final String CORS_MAX_AGE_PROPERTY = "com.calnolio.cors-filter.access-control-max-age";
	private static final String CORS_ALLOW_CREDENTIALS_PROPERTY = "com.calnolio.cors-filter.access-control-allow-credentials";
	/**
	 * Fixed at class load like the flags above, so CORS headers are added by default.
	 */
	private static final boolean CORS_FILTER_ENABLED = getBooleanProperty(CORS_FILTER_ENABLED_PROPERTY);

	private ResponseSecurityHeadersUtils() {
		// Throwing here also stops instantiation through reflection.
		throw new UnsupportedOperationException();
	}

	public static boolean isCookieSameSiteStrictProtectionEnabled(){
		// Unlike the cached flags, this reads the property on every call, so it follows runtime
		// changes.
		return getBooleanProperty(COOKIE_SAME_SITE_STRICT_PROTECTION_ENABLED_PROPERTY);
	}

	/**
	 * Sets the security headers on a response
	 * @param req The HTTP Request object
	 * @param res The HTTP Response object
	 * @param servletContext The Servlet Context used to look up the Content-Type of the requested resource.
	 */
	public static void secureProxyResponse(HttpServletRequest req, HttpServletResponse res, ServletContext servletContext) {
		// An unset property gives the default, while an empty value suppresses the header; the
		// same rule applies to the four headers below.
		String xFrameOptionsPolicy = System.getProperty(X_FRAME_OPTIONS_PROPERTY, X_FRAME_OPTIONS_DEFAULT);
		if (!xFrameOptionsPolicy.isEmpty()) {
			res.setHeader("X-Frame-Options", xFrameOptionsPolicy);
		}

		String contentTypeOption = System.getProperty(CONTENT_TYPE_OPTIONS_PROPERTY, CONTENT_TYPE_OPTIONS_DEFAULT);
		if (!contentTypeOption.isEmpty()) {
			res.setHeader("X-Content-Type-Options", contentTypeOption);
		}

		String xssProtectionOption = System.getProperty(XSS_PROTECTION_PROPERTY, XSS_PROTECTION_DEFAULT);
		if (!xssProtectionOption.isEmpty()) {
			res.setHeader("X-XSS-Protection", xssProtectionOption);
		}

		String strictTransportPolicy = System.getProperty(STRICT_TRANSPORT_PROPERTY, STRICT_TRANSPORT_DEFAULT);
		if (!strictTransportPolicy.isEmpty()) {
			res.setHeader("Strict-Transport-Security", strictTransportPolicy);
		}

		String contentSecurityPolicy = System.getProperty(CONTENT_SECURITY_POLICY_PROPERTY, CONTENT_SECURITY_POLICY_DEFAULT);
		if (!contentSecurityPolicy.isEmpty()) {
			res.setHeader("Content-Security-Policy", contentSecurityPolicy);
		}

		applyNoCacheHeaders(req, res, servletContext);
		applyCorsHeaders(res);
	}

	private static void applyNoCacheHeaders(HttpServletRequest req, HttpServletResponse res, ServletContext servletContext) {
		if (!DO_NOT_CACHE_WEB_SESSION_DATA_ENABLED) {
			return;
		}
		// If already present, do nothing
		if (res.containsHeader("Cache-Control") || res.containsHeader("Pragma")) {
			return;
		}

		// By default, don't cache anything
		boolean cacheStatic = false;
		// We always enable cache for static content (JS/CSS/images)
		MediaType contentType = resolveMediaType(req, res, servletContext);
		// With no resolvable type, cacheStatic stays false and the response is marked no-cache; a
		// CSS response resolves to text/css and is left cacheable.
		if (contentType != null) {
			cacheStatic = STATIC_MEDIA_TYPES.stream()
					.anyMatch(staticType -> staticType.isCompatible(contentType));
		}
		if (!cacheStatic) {
			// addHeader cannot duplicate anything here, because the method returned early if
			// either header existed.
			res.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
			res.addHeader("Pragma", "no-cache");
		}
	}

	private static void applyCorsHeaders(HttpServletResponse res) {
		if (!CORS_FILTER_ENABLED) {
			return;
		}

		// Unlike the headers above, an empty value is still set as an empty header, and an unset
		// property falls back to the wildcard.
		String origin = System.getProperty(CORS_ORIGIN_PROPERTY, "*");
		res.setHeader("Access-Control-Allow-Origin", origin);

		String methods = System.getProperty(CORS_METHODS_PROPERTY, "*");
		res.setHeader("Access-Control-Allow-Methods", methods);

		String headers = System.getProperty(CORS_HEADERS_PROPERTY, "*");
		res.setHeader("Access-Control-Allow-Headers", headers);

		String exposeHeaders = System.getProperty(CORS_EXPOSE_HEADERS_PROPERTY, "*");
		res.setHeader("Access-Control-Expose-Headers", exposeHeaders);

		// Both access-control related headers are disabled by default, so the corresponding access-control headers
		// will not be set unless you explicitly set their properties
		String maxAge = System.getProperty(CORS_MAX_AGE_PROPERTY);
		// These two headers are set only when their properties exist.
		if (maxAge != null) {
			res.setHeader("Access-Control-Max-Age", maxAge);
		}

		String allowCredentials = System.getProperty(CORS_ALLOW_CREDENTIALS_PROPERTY);
		if (allowCredentials != null) {
			res.setHeader("Access-Control-Allow-Credentials", allowCredentials);
		}
	}

	private static boolean getBooleanProperty(String propertyName){
		// Boolean.parseBoolean returns true only for "true" ignoring case, so a missing property
		// counts as enabled.
		return Boolean.parseBoolean(System.getProperty(propertyName, "true"));
	}

	/**
	 * Prefers the content type already on the response, falls back to the container's MIME mapping
	 * for the request URI, and returns null if neither is known.
	 */
	private static MediaType resolveMediaType(HttpServletRequest req, HttpServletResponse res, ServletContext servletContext) {
		String contentType = res.getContentType();
		if (contentType != null) {
			return MediaType.valueOf(contentType);
		}
		String MIMEType = servletContext.getMimeType(req.getRequestURI());
		if (MIMEType != null) {
			return MediaType.valueOf(MIMEType);
		}
		return null;
	}
}
