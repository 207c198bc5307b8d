/*
 * Talks to a license server over HTTP. It builds JSON POST requests from the installation data,
 * the product id, the license key and the release label, sends them through the RequestSender with
 * the optional abort controller, and maps the replies to results or exceptions. Status 403 and 404
 * become InvalidLicenseException only where checkResponseStatus is used; other error statuses
 * become LicensingFailedException carrying the code. downloadLicense takes the
 * LicenseProcessResponse returned by requestLicense and fetches the license from the URL it names.
 * Fields never change after construction.
 */
package com.calnolio.sarah.shared.license.rest;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.Duration;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.DownloadLicenseResponse;
import com.calnolio.lisa.license.rest.InstallationDeactivationResponse;
import com.calnolio.lisa.license.rest.InvalidLicenseException;
import com.calnolio.lisa.license.rest.LicenseDeactivationRequest;
import com.calnolio.lisa.license.rest.LicenseProcessResponse;
import com.calnolio.lisa.license.rest.LicenseRequest;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.license.rest.RequestSender;
import com.calnolio.lisa.license.rest.SoftwareUpdateLicenseRequest;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.HTTPHost;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client for the license server
 */
class LicenseServerClient {

	/**
	 * User-facing text for an error status or an unreadable response body.
	 */
	private static final Data<?> serverErrorMessage = UITextBlock
			.DE("Bei der Kommunikation mit dem Lizenzserver ist ein Fehler aufgetreten. Versuchen Sie es später noch einmal.\n" +
					"Sollte der Fehler weiterhin auftreten, kontaktieren Sie bitte Examplesoft!");


	/**
	 * User-facing text for a request that could not be sent or whose response could not be read
	 * (IOException or ClientException).
	 */
	private static final Data<?> connectionErrorMessage = UITextBlock
			.DE("Die Verbindung zum Lizenzserver ist nicht möglich.\nBitte überprüfen Sie Ihre Internet-Verbindung und versuchen Sie es erneut!");


	private final URI baseUri;
	private final ProxySettings proxySettings;
	private final Duration connectTimeout;
	/**
	 * May be null; it is handed unchanged to every send call.
	 */
	private final UserAbortController abortController;
	/**
	 * Sent only with deactivation and update-confirmation requests; requestLicense relies on the
	 * activation code instead.
	 */
	private final String licenseKey;
	private final InstallationInfo installationInfo;
	private final RequestSender requestSender;
	private final ObjectMapper objectMapper;
	private final int productId;

	LicenseServerClient(
			@NotNull HTTPHost host,
			@NotNull ProxySettings proxySettings,
			@NotNull Duration connectTimeout,
			@Nullable UserAbortController abortController,
			@NotNull RequestSender requestSender,
			@NotNull String licenseKey,
			@NotNull InstallationInfo installationInfo,
			int productId
	) {
		// URI.create throws IllegalArgumentException if the host URL is not a valid URI.
		this.baseUri = URI.create(host.getURL());
		this.proxySettings = proxySettings;
		this.connectTimeout = connectTimeout;
		this.abortController = abortController;
		this.requestSender = requestSender;
		// Locale.ROOT keeps the upper-casing independent of the default locale, so a Turkish
		// locale cannot turn 'i' into a dotted capital I.
		this.licenseKey = licenseKey.toUpperCase(Locale.ROOT);
		this.installationInfo = installationInfo;
		// One mapper serves both request serialization and response parsing for this client.
		this.objectMapper = ObjectMapperUtil.createDefaultObjectMapper();
		this.productId = productId;
	}

	/**
	 * Send an activation or update request to the license server.
	 *
	 * @throws UserAbortedException    If the user aborted the operation
	 * @throws LicensingFailedException If there was an unexpected error processing the request
	 * @throws InvalidLicenseException If the server rejected the license
	 */
	LicenseProcessResponse requestLicense(String activationCode, boolean activation) throws UserAbortedException, LicensingFailedException, InvalidLicenseException {
		LicenseRequest req = new LicenseRequest(productId, activationCode, installationInfo.getComputerId(), installationInfo.getInstallationId(),
				installationInfo.getOsInfo(), installationInfo.getSoftwareManagerInfo(), getSoftwareRelease());
		// The activation flag only picks the endpoint; the request body is the same for both.
		String path = activation ? "/rest/license/v1/activation" : "/rest/license/v1/update";
		try {
			// The inner try-with-resources closes the response after the body is read, and its
			// exceptions still reach the outer catch clauses.
			try (Response response = requestSender.send(buildPostRequest(path, req), abortController)) {
				checkResponseStatus(response);
				return objectMapper.readValue(response.bodyAsBytes(), LicenseProcessResponse.class);
			}
		} catch (JsonParseException | JsonMappingException e) {
			// 0 is passed in place of an HTTP status because no status applies.
			throw new LicensingFailedException(0, serverErrorMessage, e);
		} catch (IOException | ClientException e) {
			throw new LicensingFailedException(0, connectionErrorMessage, e);
		}
	}

	/**
	 * Deactivate the installation on the license server
	 */
	InstallationDeactivationResponse deactivateInstallation(String activationCode) throws UserAbortedException, LicensingFailedException, InvalidLicenseException {
		LicenseDeactivationRequest req = new LicenseDeactivationRequest(productId, licenseKey, installationInfo.getComputerId(), installationInfo.getInstallationId(),
				installationInfo.getOsInfo(), installationInfo.getSoftwareManagerInfo(), getSoftwareRelease(), activationCode);
		try {
			try (Response response = requestSender.send(buildPostRequest("/rest/license/v1/deactivateinstallation", req), abortController)) {
				checkResponseStatus(response);
				return objectMapper.readValue(response.bodyAsBytes(), InstallationDeactivationResponse.class);
			}
		} catch (JsonParseException | JsonMappingException e) {
			throw new LicensingFailedException(0, serverErrorMessage, e);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		} catch (IOException | ClientException e) {
			throw new LicensingFailedException(0, connectionErrorMessage, e);
		}
	}

	/**
	 * Download a license file from the server
	 *
	 * @return a LicensingResult containing the license file
	 * @throws UserAbortedException    If the user aborted the operation
	 * @throws LicensingFailedException If there was an unexpected error processing the request
	 */
	@NotNull LicensingResult downloadLicense(@NotNull LicenseProcessResponse response) throws UserAbortedException, LicensingFailedException {
		// The server may return the path with or without a leading slash; one is added if missing.
		final String path = response.getUrl();
		// The installation details travel as query parameters, with jdkInfo fixed to "-", and the
		// no-cache headers keep intermediaries from storing the license.
		final Request request = Request
				.GET(baseUri.resolve(path.startsWith("/") ? path : ("/" + path)))
				.proxy(proxySettings)
				.connectTimeout(connectTimeout)
				.parameter("computerId", installationInfo.getComputerId())
				.parameter("installationId", installationInfo.getInstallationId())
				.parameter("osInfo", installationInfo.getOsInfo())
				.parameter("softwareManagerInfo", installationInfo.getSoftwareManagerInfo())
				.parameter("jdkInfo", "-")
				.parameter("softwareRelease", getSoftwareRelease())
				.header("Pragma", "no-cache")
				.header("Cache-Control", "no-cache,no-store,no-transform");
		try {
			try (Response lsResponse = requestSender.send(request, abortController)) {
				// Uses only throwIfError, so here 403 and 404 become LicensingFailedException with
				// that code instead of InvalidLicenseException.
				throwIfError(lsResponse);
				DownloadLicenseResponse lsResponseObject = objectMapper.readValue(lsResponse.bodyAsBytes(), DownloadLicenseResponse.class);
				// The state is always ACTIVATED; the other values come straight from the parsed
				// response.
				return new LicensingResult(
						lsResponseObject.getLicense(),
						lsResponseObject.getLicenseRevision(),
						LicensingState.ACTIVATED,
						lsResponseObject.getActivationCode(),
						lsResponseObject.getSuccessURL());
			}
		} catch (JsonParseException | JsonMappingException e) {
			throw new LicensingFailedException(0, serverErrorMessage, e);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		} catch (IOException | ClientException e) {
			throw new LicensingFailedException(0, connectionErrorMessage, e);
		}
	}

	/**
	 * Send a license request without activation code to the server at the given path.
	 *
	 * @throws UserAbortedException    If the user aborted the operation
	 * @throws LicensingFailedException If there was an unexpected error processing the request
	 */
	void sendLicenseRequest(@NotNull String path, int productId) throws UserAbortedException, LicensingFailedException {
		// The productId parameter shadows the field, so the caller chooses the product; the
		// activation code is null.
		LicenseRequest req = new LicenseRequest(productId, null, installationInfo.getComputerId(), installationInfo.getInstallationId(),
				installationInfo.getOsInfo(), installationInfo.getSoftwareManagerInfo(), getSoftwareRelease());
		// The response body is never read; only its status is checked.
		try (Response response = requestSender.send(buildPostRequest(path, req), abortController)) {
			throwIfError(response);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		} catch (ClientException e) {
			throw new LicensingFailedException(0, connectionErrorMessage, e);
		}
	}

	/**
	 * Report a successful software update to the server and receive the updated license
	 */
	@NotNull LicensingResult confirmUpdate(String token) throws UserAbortedException, LicensingFailedException, InvalidLicenseException {
		// The token is sent with the license key so the server can match this confirmation to the
		// update.
		SoftwareUpdateLicenseRequest req = new SoftwareUpdateLicenseRequest(productId, licenseKey, installationInfo.getComputerId(),
				installationInfo.getInstallationId(), installationInfo.getOsInfo(), installationInfo.getSoftwareManagerInfo(), getSoftwareRelease(), token);
		try {
			try (Response response = requestSender.send(buildPostRequest("/rest/license/v1/updatesuccessful", req), abortController)) {
				checkResponseStatus(response);
				DownloadLicenseResponse licenseResponse = objectMapper.readValue(response.bodyAsBytes(), DownloadLicenseResponse.class);
				return new LicensingResult(
						licenseResponse.getLicense(),
						licenseResponse.getLicenseRevision(),
						LicensingState.ACTIVATED,
						licenseResponse.getActivationCode(),
						licenseResponse.getSuccessURL());
			}
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		} catch (IOException | ClientException e) {
			throw new LicensingFailedException(0, connectionErrorMessage, e);
		}
	}

	/**
	 * Read again on every request, so each request carries the current release label.
	 */
	private String getSoftwareRelease() {
		return VersionService.getSoftwareVersion().getTechnicalReleaseLabel();
	}

	/**
	 * Serializes eagerly, so serialization errors surface before sending; the body supplier wraps
	 * the same byte array on each call. Deactivation and update requests are passed here as
	 * LicenseRequest subtypes.
	 */
	private Request buildPostRequest(
			@NotNull String path,
			@NotNull LicenseRequest req
	) throws JsonProcessingException {
		final byte[] bytes = objectMapper.writeValueAsBytes(req);
		return Request
				.POST(baseUri.resolve(path.startsWith("/") ? path : ("/" + path)), () -> RamTunnels.wrap(bytes))
				.proxy(proxySettings)
				.connectTimeout(connectTimeout)
				.header("Content-Type", "application/json")
				.header("Pragma", "no-cache")
				.header("Cache-Control", "no-cache,no-store,no-transform");
	}

	/**
	 * 403 and 404 are checked before the generic error test so they map to specific rejection
	 * reasons; any other status goes on to throwIfError.
	 */
	private void checkResponseStatus(Response response) throws InvalidLicenseException, LicensingFailedException {
		int status = response.status().code();
		if (status == 403) {
			throw new InvalidLicenseException(InvalidLicenseException.Reason.POSSIBLE_FRAUD);
		}
		if (status == 404) {
			throw new InvalidLicenseException(InvalidLicenseException.Reason.LICENSE_NOT_FOUND);
		}
		throwIfError(response);
	}

	private void throwIfError(Response response) throws LicensingFailedException {
		if (response.status().isError()) {
			// The real status code is carried: a 500 reply gives LicensingFailedException(500,
			// serverErrorMessage).
			throw new LicensingFailedException(response.status().code(), serverErrorMessage);
		}
	}

}
