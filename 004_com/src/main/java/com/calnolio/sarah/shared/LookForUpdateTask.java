/*
 * Asks the update server for release descriptors and keeps only those that count as updates for
 * the running software. The constructor checks the proxy, then execute sends the GET built by
 * buildRequest, reads the JSON array and filters it through isApplicable. Failures are not thrown
 * from execute but stored in fields, so callers check isAborted, isConnectionFailed or
 * isIOExceptionOccurred before reading getAvailableUpdateInfo. abortTask signals the abort
 * controller that the response wait listens to.
 */
package com.calnolio.sarah.shared;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.time.Duration;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.parsers.DateParsers;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LookForUpdateTask {
	/**
	 * System property that, when set, replaces the optInRollingUpdate flag sent with the request.
	 */
	private static final String OPT_IN_ROLLING_UPDATE_PROPERTY = "com.calnolio.update.opt-in-rolling-update";

	private final UserAbortController abortController;
	private final HTTPHost host;
	private final ProxyConfig proxyConfig;
	private final SoftwareVersion version;
	private final Duration timeout;
	private final License license;
	private final InstallationInfo installationInfo;
	@Nullable
	private final SwUpdatePolicy updatePolicy;
	private final boolean optInRollingUpdate;
	
	/**
	 * Assigned only by a successful fetch and null until then.
	 */
	private List<UpdateInfo> availableUpdates;

	/**
	 * Set by execute when the fetch fails with a socket error, else null.
	 */
	private SocketIOException socketException;

	/**
	 * Set by execute when the wait is aborted, else null.
	 */
	private UserAbortedException abortException;

	public LookForUpdateTask(@NotNull final HTTPHost host, @NotNull final ProxyConfig proxyInfo,
							 @NotNull final SoftwareVersion version, @NotNull License license, @NotNull InstallationInfo installationInfo,
							 @Nullable SwUpdatePolicy provisionedPolicy, boolean optInRollingUpdate) throws SocketIOException {
		this(host, proxyInfo, version, license, installationInfo, provisionedPolicy, Timeouts.DEFAULT_TIMEOUT, optInRollingUpdate);
	}

	public LookForUpdateTask(@NotNull final HTTPHost host, @NotNull final ProxyConfig proxyInfo,
							 @NotNull final SoftwareVersion version, @NotNull License license, @NotNull InstallationInfo installationInfo,
							 @Nullable SwUpdatePolicy provisionedPolicy, @NotNull Duration timeout, boolean optInRollingUpdate) throws SocketIOException {
		this.host = host;
		this.proxyConfig = proxyInfo;
		this.version = version;
		this.timeout = timeout;
		this.abortController = new UserAbortController(true);
		this.license = license;
		this.installationInfo = installationInfo;
		this.updatePolicy = provisionedPolicy;
		this.optInRollingUpdate = optInRollingUpdate;

		// The proxy is checked up front, so a bad proxy fails construction, reported as a socket
		// error for this host.
		try {
			proxyInfo.validate();
		} catch (IOException e) {
			throw new SocketIOException(e, host);
		}
	}

	/**
	 * Socket failures are split by isConnectFailed: this reports errors other than a failed
	 * connect, and isConnectionFailed reports the failed connect.
	 */
	public boolean isIOExceptionOccurred() {
		return socketException != null && !socketException.isConnectFailed();
	}

	public boolean isAborted() {
		return abortException != null;
	}

	public boolean isConnectionFailed() {
		return socketException != null && socketException.isConnectFailed();
	}
	
	public void abortTask() {
		this.abortController.pleaseAbort();
	}

	public SocketIOException getSocketIOException() {
		return socketException;
	}
	
	public UserAbortController getUserAbortController() {
		return abortController;
	}
	
	/**
	 * Needs a prior successful execute, since availableUpdates is null before that. A null
	 * preReleaseIdentifier marks a final release, and the list is sorted highest release id first.
	 */
	public List<UpdateInfo> getAvailableUpdateInfo(boolean includePreReleases) {
		return availableUpdates.stream()
				.filter(tuple -> includePreReleases || tuple.getSwReleaseID().preReleaseIdentifier == null)
				.sorted((t1, t2) -> t2.getSwReleaseID().compareTo(t1.getSwReleaseID()))
				.collect(Collectors.toList());
	}

	/**
	 * Turns both failure kinds into fields, so one run sets at most one of them.
	 */
	public final void execute() {
		try {
			fetchUpdates();
		} catch (UserAbortedException uae) {
			abortException = uae;
		} catch (SocketIOException sioe) {
			socketException = sioe;
		}
	}

	private void fetchUpdates() throws UserAbortedException, SocketIOException {
		// Sending and waiting go through the abort controller, so abortTask ends the wait with
		// UserAbortedException. Try-with-resources closes the response.
		try (Response resp = abortController.awaitInterruptible(buildRequest().send(), ClientException::requestFailed)) {
			if (resp.status().isError()) {
				String message = resp.bodyAsString(StandardCharsets.UTF_8);
				// A non-empty error body becomes the message; an empty body falls back to the
				// status code.
				IOException cause = StringUtil.isEmpty(message) ? new IOException("unexpected status code: " + resp.status()) : new IOException(message);
				throw new SocketIOException(cause, host);
			}

			ObjectMapper objectMapper = ObjectMapperUtil.createDefaultObjectMapper();
			var currentVersion = version.toSwReleaseID();
			var buildDay = version.getBuildDay();
			// Jackson parse errors are IOExceptions, so they end in the catch below as socket
			// errors.
			availableUpdates = Arrays.stream(objectMapper.readValue(JdkIoBridge.asJdkInputStream(resp.body()), UpdateInfo[].class))
					.filter(tuple -> isApplicable(currentVersion, buildDay, tuple))
					.collect(Collectors.toList());
		} catch (IOException ex) {
			throw new SocketIOException(ex, host);
		} catch (ClientException ex) {
			throw SocketIOException.fromClientException(ex, host);
		}
	}

	private Request buildRequest() {
		// The cache headers stop intermediaries from serving an old descriptor list. The system
		// property, when present, wins over the constructor flag.
		Request req = Request.GET(URI.create(host.getURL())
				.resolve("/rest/update/v1/assemblies/descriptors/LNFOS"))
				.parameter("serialID", license.getSerialID().stringValue())
				.parameter("computerId", installationInfo.getComputerId())
				.parameter("installationId", installationInfo.getInstallationId())
				.parameter("optInRollingUpdate", System.getProperty(OPT_IN_ROLLING_UPDATE_PROPERTY, String.valueOf(optInRollingUpdate)))
				.connectTimeout(timeout).proxy(proxyConfig.toProxySettings())
				.header("Pragma", "no-cache")
				.header("Cache-Control", "no-cache,no-store,no-transform");

		// The desired policy is sent only when one was provisioned.
		if (updatePolicy != null) {
			req.parameter("desiredSwUpdatePolicy", updatePolicy.name());
		}

		return req;
	}
	
	/**
	 * The update must pass isNotOlder twice, once with full release ids and once with pre-release
	 * parts removed. So a descriptor that differs from the current version only in its pre-release
	 * part compares equal when stripped, and it passes only with a later build day. The build date
	 * is accepted as YYYYMMDD or ISO8601.
	 */
	static boolean isApplicable(SwReleaseId currentVersion, Date currentBuildDay, UpdateInfo updateTuple) {
		var updateTupleVersion = updateTuple.getSwReleaseID();
		var updateTupleVersionNoPrerelease = withoutPreRelease(updateTupleVersion);
		var updateTupleBuildDay = TimeUtil.parseDate(updateTuple.getBuildDate(), DateParsers.YYYYMMDD, DateParsers.ISO8601);
		var currentVersionNoPrerelease = withoutPreRelease(currentVersion);
		return (isNotOlder(currentVersion, currentBuildDay, updateTupleVersion, updateTupleBuildDay)
				&& isNotOlder(currentVersionNoPrerelease, currentBuildDay, updateTupleVersionNoPrerelease, updateTupleBuildDay));
	}
	
	/**
	 * A lower version is never an update. A higher one needs a build day no earlier than the
	 * current one, and an equal one needs a strictly later day.
	 */
	private static boolean isNotOlder(SwReleaseId currentVersion, Date currentBuildDay, SwReleaseId updateTupleVersion, Date updateTupleBuildDay) {
		int comparedSwReleaseIDs = updateTupleVersion.compareTo(currentVersion);
		if (comparedSwReleaseIDs == 0) {
			// same version: only a later build day counts as an update
			Date updateBuildDayMinusOneDay = updateTupleBuildDay;
			return updateBuildDayMinusOneDay.compareTo(currentBuildDay) > 0;
		} else if (comparedSwReleaseIDs > 0) {
			// updateTuple Version is higher as currentVersion
			return updateTupleBuildDay.compareTo(currentBuildDay) >= 0;
		}
		return false;
	}

	/**
	 * Copies every part except the pre-release identifier, which becomes null.
	 */
	private static SwReleaseId withoutPreRelease(SwReleaseId version) {
		return SwReleaseId.of(version.featureReleaseId, version.faceliftNo, version.servicePackNo, null, version.buildNo);
	}
}
