/*
 * execute resets the outcome and calls fetchAvailability, which validates the proxy, builds a GET
 * request carrying the license and installation identifiers, and waits for the response through
 * the abort controller. A 404 answer means not available, other error statuses become a
 * SocketIOException, and any other status means available. Aborts and socket errors are stored in
 * fields instead of being thrown. The getters report the last execute.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.base.time.Duration;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the update server whether one release (e.g. a rolling update) is available for this
 * installation: the server answers the release's program descriptor request for it, or answers
 * "not found". Used like {@code LookForUpdateTask}: construct, {@link #execute()}, then read the
 * outcome; failures are kept, not thrown.
 */
final class ReleaseUpdateCheck {

    private final SwReleaseId releaseId;
    private final HTTPHost host;
    private final ProxyConfig proxyConfig;
    private final License license;
    private final InstallationInfo installationInfo;
    private final Duration timeout;
    /**
     * awaitInterruptible waits on this controller, and the UserAbortedException it throws is what
     * marks the check as aborted.
     */
    private final UserAbortController abortController = new UserAbortController(true);

    private boolean releaseAvailable;
    @Nullable
    private SocketIOException socketException;
    @Nullable
    private UserAbortedException abortException;

    ReleaseUpdateCheck(@NotNull SwReleaseId releaseId, @NotNull HTTPHost host, @NotNull ProxyConfig proxyConfig,
                       @NotNull License license, @NotNull InstallationInfo installationInfo, @NotNull Duration timeout) {
        this.releaseId = releaseId;
        this.host = host;
        this.proxyConfig = proxyConfig;
        this.license = license;
        this.installationInfo = installationInfo;
        this.timeout = timeout;
    }

    public void execute() {
        // Resetting first keeps a second execute from reporting the outcome of the first.
        releaseAvailable = false;
        socketException = null;
        abortException = null;
        try {
            releaseAvailable = fetchAvailability();
        } catch (UserAbortedException e) {
            abortException = e;
        } catch (SocketIOException e) {
            socketException = e;
        }
    }

    private boolean fetchAvailability() throws UserAbortedException, SocketIOException {
        try {
            // The proxy is validated before any request. Its failure counts as a socket error for
            // this host.
            proxyConfig.validate();
        } catch (IOException e) {
            throw new SocketIOException(e, host);
        }
        // The response is closed by the try block on every path, including the thrown ones.
        try (Response resp = abortController.awaitInterruptible(buildRequest().send(), ClientException::requestFailed)) {
            if (resp.status().code() == 404) {
                return false;
            }
            if (resp.status().isError()) {
                String message = resp.bodyAsString(StandardCharsets.UTF_8);
                // Example: a 500 answer with an empty body gives "unexpected status code: "
                // followed by the status.
                IOException cause = StringUtil.isEmpty(message) ? new IOException("unexpected status code: " + resp.status()) : new IOException(message);
                throw new SocketIOException(cause, host);
            }
            return true;
        } catch (ClientException ex) {
            throw SocketIOException.fromClientException(ex, host);
        }
    }

    private Request buildRequest() {
        // The path starts with "/", so resolve replaces any path in the host URL and keeps only
        // its scheme and authority.
        return Request.GET(URI.create(host.getURL()).resolve("/rest/update/v1/assemblies/descriptors/LNFOS/" + releaseId))
                .parameter("serialID", license.getSerialID().stringValue())
                .parameter("computerId", installationInfo.getComputerId())
                .parameter("installationId", installationInfo.getInstallationId())
                .connectTimeout(timeout).proxy(proxyConfig.toProxySettings())
                .header("Pragma", "no-cache")
                .header("Cache-Control", "no-cache,no-store,no-transform");
    }

    /**
     * Also false after an abort or a failure; isAborted and getSocketIOException tell those cases
     * apart.
     */
    public boolean isReleaseAvailable() {
        return releaseAvailable;
    }

    public boolean isAborted() {
        return abortException != null;
    }

    @Nullable
    public SocketIOException getSocketIOException() {
        return socketException;
    }
}
