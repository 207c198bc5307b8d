package com.calnolio.sarah.client.communication;

import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.log.httpmonitor.HTTPRequestResponseProvider;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.PasswordConverter;
import com.calnolio.lisa.security.PasswordData;
import com.calnolio.lisa.security.PasswordUtil;
import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;
import com.calnolio.sarah.client.actor.LegacyServletAccess;
import com.calnolio.sarah.client.actor.LegacyServletAccessActorApi;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.servlet.imdb.SessionServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.UserPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.misc.SessionInformation;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileHTTPContent;
import com.calnolio.sarah.shared.web.FileProgressListener;
import com.calnolio.sarah.shared.web.HTTPContent;
import com.calnolio.sarah.shared.web.SarahResponse;
import com.calnolio.sarah.shared.webservice.WebServiceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_io_old.IOService;
import ln.base_log.Logger;
import ln.base_log.LogEntryIF;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The client's connection to the server: it opens and closes the session over HTTP, executes the servlet and data
 * model requests through the actor connection of the session, transfers files and offers the server calls the
 * client needs by name. The HTTP monitor of the client shows its traffic.
 */
public class VirtualSocket implements HTTPRequestResponseProvider
{
    /**
     * Connect and read timeout of the HTTP requests of the socket.
     */
    private static final Duration HTTP_TIMEOUT = Duration.ofMinutes(5);

    @NotNull
    private final HTTPHost httpHost;

    @NotNull
    private final SarahConnectionController connectionController;

    /**
     * Name of the server resource the session is opened at ("LNFCResource" for the client, "AdminResource" for the
     * admin client).
     */
    @NotNull
    private final String resourceName;

    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(HTTP_TIMEOUT).build();

    @Nullable
    private volatile String sessionID;

    @Nullable
    private volatile LegacyServletAccess servletAccess;

    /**
     * Key for one-time-pad encryption the server handed out with the session, {@code null} if it handed out none.
     */
    private volatile byte @Nullable [] serverKey;

    public VirtualSocket(@NotNull HTTPHost httpHost, @NotNull SarahConnectionController connectionController, @NotNull String resourceName)
    {
        this.httpHost = httpHost;
        this.connectionController = connectionController;
        this.resourceName = resourceName;
        connectionController.setVirtualSocket(this);
    }

    @NotNull
    public HTTPHost getHttpHost()
    {
        return httpHost;
    }

    /**
     * @return the ID of the current session, {@code null} while no session is open.
     */
    @Nullable
    public String getSessionID()
    {
        return sessionID;
    }

    public boolean isConnected()
    {
        return sessionID != null;
    }

    /**
     * @return the key for one-time-pad encryption the server handed out with the session, {@code null} if none.
     */
    public byte @Nullable [] getServerKey()
    {
        return serverKey;
    }

    /*
     * session
     * -------
     */

    /**
     * Opens a session at the server. The login is a {@link CalnoLioClientRequest} sent as POST content; the
     * parameters go with it as URL properties (e.g. "username", "modelkey", "forcelogoff", "authcode"), the
     * "password" as a header.
     * The answer is a {@link SarahResponse} that carries the session ID, or the reason and error code of a refusal.
     * It may carry a key for one-time-pad encryption, Base64 encoded, in its header "otpkey".
     *
     * @throws ServerException if the server refuses the login or cannot be reached.
     */
    void login(@NotNull Map<String, String> parameters) throws ServerException
    {
        HttpResponse<InputStream> response = post(new CalnoLioClientRequest(null, null, null, null, null), parameters);
        String newSessionID = readResponse(response).getSessionID();
        if (newSessionID == null || newSessionID.isEmpty())
        {
            throw new ServerException(Text.safeValueOf("Login failed: the server sent no session"));
        }
        sessionID = newSessionID;
        serverKey = response.headers().firstValue("otpkey").map(key -> Base64.getDecoder().decode(key)).orElse(null);

        LegacyServletAccess access = new LegacyServletAccess(connectionController);
        StageApplicationComponent.getInstance().startActorSync(access);
        servletAccess = access;
        // the client's threads check the permissions of the logged-in user
        SessionInformation sessionInformation = readSessionInformation();
        com.calnolio.permission.SecurityManager.setProcessSecurityManager(
            sessionInformation == null ? null : sessionInformation.getSessionUser().createSecurityManager());
    }

    /**
     * Logs off at the server and closes the session of this socket.
     */
    public void disconnect()
    {
        String currentSessionID = sessionID;
        if (currentSessionID == null)
        {
            return;
        }
        try
        {
            CalnoLioClientRequest request = new CalnoLioClientRequest(null, null, null, null, null);
            request.setSessionID(currentSessionID);
            request.setLogoffRequest();
            // the server reads a logoff from the URL property "logoff", as the request's own parameters name it
            readResponse(post(request, Map.of("logoff", "")));
        }
        catch (ServerException e)
        {
            Logger.warning((Data) Text.safeValueOf("WARNING Logoff request failed"), e);
        }
        finally
        {
            resetConnection();
        }
    }

    /**
     * Forgets the session of this socket without telling the server.
     */
    public void resetConnection()
    {
        LegacyServletAccess access = servletAccess;
        servletAccess = null;
        sessionID = null;
        serverKey = null;
        com.calnolio.permission.SecurityManager.setProcessSecurityManager(null);
        if (access != null)
        {
            try
            {
                connectionController.stopClientActors();
                StageApplicationComponent.getInstance().stopActorSync(LegacyServletAccessActorApi.ACTOR_ADDRESS);
            }
            catch (RuntimeException e)
            {
                Logger.fatal(e);
            }
        }
    }

    /**
     * Executes a servlet or data model request at the server.
     *
     * @return the result of the request, {@code null} for void methods.
     */
    @Nullable
    public Object executeAccessRequest(@NotNull AccessRequest request) throws ServerAccessException
    {
        LegacyServletAccess access = servletAccess;
        if (access == null)
        {
            throw new ServerAccessException((Data) Text.safeValueOf("Not connected to the server"));
        }
        return access.executeServletAccess(request);
    }

    /**
     * Lets the user decide whether to wait on for a server that is busy with a long action.
     */
    public void handleTimeoutException(@NotNull TimeoutException timeoutException) throws ServerException
    {
        if (!isConnected())
        {
            throw new ServerException(timeoutException);
        }
        connectionController.askForRetryWhileServerTimeout(timeoutException);
    }

    /**
     * Executes the call; a failure is handed to the connection controller, which ends the application.
     *
     * @return the result of the call, {@code null} after a failure.
     */
    @Nullable
    public Object callServletQuitOnException(@NotNull ServerAccessCall<?> call)
    {
        try
        {
            return call.call();
        }
        catch (ServerAccessException e)
        {
            connectionController.handleUnexpectedException(e, true);
            return null;
        }
    }

    /**
     * Executes the call; a failure is handed to the connection controller, which ends the application.
     */
    public void callServletQuitOnException(@NotNull ServerAccessRunnable runnable)
    {
        callServletQuitOnException(() -> {
            runnable.run();
            return null;
        });
    }

    /*
     * files
     * -----
     */

    @Nullable
    public FileInfo readDownloadFileInfo(@NotNull String fileKey)
    {
        return (FileInfo) callServletQuitOnException(() -> ServletAccess.get(GeneralSessionPlainServlet.class).executeGetDownloadFileInfo(fileKey));
    }

    /**
     * Downloads the file the server holds under the key into the stream: a POST of the call of
     * DownloadStreamingPlainServlet.executeDownload, whose answer the file follows.
     *
     * @param resume not sent; the server hands out each download once.
     */
    public void download(@NotNull OutputStream outputStream, @NotNull String fileKey, @Nullable StatusListener statusListener,
        boolean resume) throws IOException
    {
        CalnoLioClientRequest request = new CalnoLioClientRequest(null, null, null, null, null);
        request.setSessionID(sessionID);
        // servlet key and method key of DownloadStreamingPlainServlet.executeDownload
        request.setObjectContent(new AccessRequest(AccessRequest.Type.SERVLET, 1087, 1025, null, false, new Object[] { fileKey }));
        try
        {
            HttpResponse<InputStream> response = post(request, Map.of());
            try (InputStream body = response.body())
            {
                FileContainer file = readResponse(response, body).getFileContainer();
                if (file == null)
                {
                    throw new IOException("Download of '" + fileKey + "' failed: the server sent no file");
                }
                IOService.get().copyStreams(file.getInputStream(), outputStream, true, false,
                    new FileProgressListener(FileProgressListener.ProcessType.DOWNLOAD, file.getFileSize(), statusListener));
            }
        }
        catch (ServerException e)
        {
            throw new IOException(e);
        }
        outputStream.flush();
    }

    /**
     * Uploads the file of the container to the server, which keeps it under the container's key: a POST of a request
     * with the session that the file follows.
     */
    public void uploadFile(@NotNull FileContainer fileContainer) throws ServerException
    {
        CalnoLioClientRequest request = new CalnoLioClientRequest(null, null, null, null, null);
        request.setSessionID(sessionID);
        request.setFileContainer(fileContainer);
        readResponse(post(request, Map.of()));
    }

    /*
     * server calls
     * ------------
     */

    /**
     * @return the settings the server keeps under the key; a failure is handed to the connection controller.
     */
    @Nullable
    public Object getServerInfo(@NotNull String key)
    {
        return callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeGetServerInfo(key));
    }

    public void setServerInfo(@NotNull String key, @NotNull Object data) throws ServerAccessException
    {
        ServletAccess.get(AdminSessionPlainServlet.class).executeSetServerInfo(key, data);
    }

    @Nullable
    public Object readSarahProperty(@NotNull String key)
    {
        return callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeGetSarahProperty(key));
    }

    @Nullable
    public LicensingState readLicensingState()
    {
        return (LicensingState) callServletQuitOnException(() -> ServletAccess.get(GeneralSessionPlainServlet.class).executeGetLicensingState());
    }

    @Nullable
    public SessionInformation readSessionInformation()
    {
        return (SessionInformation) callServletQuitOnException(() -> ServletAccess.get(GeneralSessionPlainServlet.class).executeGetSessionInformation());
    }

    /**
     * @return the status text of the server part with the given number.
     */
    @Nullable
    public String getStatus(int serverPart)
    {
        return (String) callServletQuitOnException(() -> ServletAccess.get(GeneralSessionPlainServlet.class).executeGetStatus(serverPart));
    }

    public boolean isLoginBlocked() throws ServerAccessException
    {
        return ServletAccess.get(GeneralSessionPlainServlet.class).executeIsLoginBlocked();
    }

    public void clearLogEntries()
    {
        callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeClearLogEntries());
    }

    public void clearLogEntries(@NotNull String logName)
    {
        callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeClearLogEntries(logName));
    }

    public void clearLogEntries(@NotNull List<? extends LogEntryIF> logEntries)
    {
        callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeClearLogEntries(logEntries));
    }

    public void updateWebServicesConfig(boolean active, @NotNull Map<WebServiceType, @Nullable Integer> ports) throws ServerAccessException
    {
        ServletAccess.get(AdminSessionPlainServlet.class).executeUpdateWebServicesConfig(active, ports);
    }

    public void sendNotificationToAllSessions(@NotNull Data notification) throws ServerAccessException
    {
        ServletAccess.get(AdminSessionPlainServlet.class).executeSendNotificationToAllSessions(notification);
    }

    public void restartSarah()
    {
        callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeRestartSarah());
    }

    public void shutDownSarah()
    {
        callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeShutDownSarah());
    }

    @Nullable
    public List<UpdateInfo> checkForSarahUpdate(@NotNull HTTPHost updateHost) throws ServerAccessException
    {
        return ServletAccess.get(AdminSessionPlainServlet.class).executeCheckForSarahUpdate(updateHost);
    }

    public void abortCheckForSarahUpdate() throws ServerAccessException
    {
        ServletAccess.get(AdminSessionPlainServlet.class).executeAbortCheckForSarahUpdate();
    }

    @Nullable
    public Data updateSarah(@NotNull UpdateInfo updateInfo, @NotNull HTTPHost updateHost)
    {
        return (Data) callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeUpdateSarah(updateInfo, updateHost));
    }

    public boolean isHealthCheckConfigurable()
    {
        return Boolean.TRUE.equals(callServletQuitOnException(() -> ServletAccess.get(AdminSessionPlainServlet.class).executeIsHealthCheckConfigurable()));
    }

    public void setHealthCheckStatus(boolean configurable) throws ServerAccessException
    {
        ServletAccess.get(AdminSessionPlainServlet.class).executeSetHealthCheckConfigurable(configurable);
    }

    /**
     * @return the salt the server hashes the password of the user with.
     */
    public byte @Nullable [] readSalt(@NotNull String userName) throws ServerAccessException
    {
        return ServletAccess.get(UserPlainServlet.class).executeGetSalt(userName);
    }

    /**
     * @return the salt the server hashes the password of the administrator with.
     */
    public byte[] readAdminSalt(@NotNull String userName) throws ServerAccessException
    {
        return ServletAccess.get(AdminAuthenticationServlet.class).executeGetAdministratorSalt(userName);
    }

    /**
     * Writes a backup of the database, which the server then offers for download under the file name.
     */
    public void backupModel(@NotNull ModelKey modelKey, @NotNull String fileName, @Nullable CipherResult password,
        boolean pureModelData) throws ServerAccessException
    {
        ServletAccess.get(GeneralSessionPlainServlet.class).executeBackupModel(modelKey, fileName, password, pureModelData);
    }

    /**
     * Changes the password of the logged in user.
     *
     * @param oldPassword the current password, {@code null} if the password has expired and is replaced without it.
     * @param ignorePasswordPolicies whether the server accepts the new password without checking it against the
     *        password policies.
     */
    public void changeUserPassword(char @Nullable [] oldPassword, char @NotNull [] newPassword, boolean ignorePasswordPolicies)
        throws ServerAccessException, WrongCharacterException
    {
        CipherResult oldSecret = oldPassword == null ? null : PasswordConverter.convert(new String(oldPassword));
        ServletAccess.get(SessionServlet.class).updateCurrentUserPassword(oldSecret,
            new PasswordData(PasswordUtil.createPassword(newPassword)), ignorePasswordPolicies);
    }

    /**
     * Changes the password of the logged in administrator.
     *
     * @param notifyUser whether the administrator is told of the change by e-mail.
     */
    public void changeAdminPassword(char @NotNull [] oldPassword, char @NotNull [] newPassword, boolean notifyUser)
        throws ServerAccessException
    {
        ServletAccess.get(AdminUserServlet.class).executeUpdateCurrentUserPassword(PasswordUtil.createPassword(oldPassword),
            PasswordUtil.createPassword(newPassword), notifyUser);
    }

    /*
     * HTTP
     * ----
     */

    private URI resourceURI(@NotNull Map<String, String> parameters)
    {
        StringJoiner query = new StringJoiner("&");
        parameters.forEach((key, value) -> {
            // the password goes as a header (post), which server and proxy logs do not record as they do the URL
            if (value != null && !"password".equals(key))
            {
                query.add(key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        });
        String base = String.valueOf(httpHost.getURL());
        return URI.create(base + (base.endsWith("/") ? "" : "/") + resourceName + (query.length() == 0 ? "" : "?" + query));
    }

    /**
     * Sends the request as the content of a POST to the resource of the socket, the parameters as URL properties but
     * for the password, which goes URL-encoded in the header "password".
     */
    private HttpResponse<InputStream> post(@NotNull CalnoLioClientRequest request, @NotNull Map<String, String> parameters)
        throws ServerException
    {
        HTTPContent content = request.createHTTPContent();
        HttpRequest.Builder builder = HttpRequest.newBuilder(resourceURI(parameters)).timeout(HTTP_TIMEOUT)
            .header("Content-Type", content.getHTTPContentType());
        if (parameters.get("password") != null)
        {
            builder.header("password", URLEncoder.encode(parameters.get("password"), StandardCharsets.UTF_8));
        }
        if (content instanceof FileHTTPContent)
        {
            // the content, then the file; the server reads it as a stream when the header "fileTransfer" is set
            HTTPMessageContentHandler handler = ((FileHTTPContent) content).createContentHandler();
            builder.header("fileTransfer", "true").POST(HttpRequest.BodyPublishers.fromPublisher(HttpRequest.BodyPublishers.ofInputStream(() -> {
                try
                {
                    return handler.getContentStream();
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
            }), ((FileHTTPContent) content).getContentLength()));
        }
        else
        {
            builder.POST(HttpRequest.BodyPublishers.ofByteArray(content.getHTTPContent()));
        }
        try
        {
            return send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
        }
        catch (IOException | UncheckedIOException e)
        {
            throw new ServerException(e);
        }
    }

    /**
     * @return the server's answer; a refusal is thrown with its reason and error code.
     */
    @NotNull
    private static SarahResponse readResponse(@NotNull HttpResponse<InputStream> response) throws ServerException
    {
        try (InputStream body = response.body())
        {
            return readResponse(response, body);
        }
        catch (IOException e)
        {
            throw new ServerException(e);
        }
    }

    /**
     * Reads the server's answer without closing the body, from which a file that follows the answer is read.
     */
    @NotNull
    private static SarahResponse readResponse(@NotNull HttpResponse<InputStream> response, @NotNull InputStream body)
        throws IOException, ServerException
    {
        if (response.statusCode() != HttpURLConnection.HTTP_OK)
        {
            throw new ServerException(Text.safeValueOf("Request failed (HTTP " + response.statusCode() + ")"));
        }
        SarahResponse sarahResponse = SarahResponse.createFromStream(body, response.headers().firstValue("Content-Type").orElse(null), false);
        if (sarahResponse.isError())
        {
            throw new ServerException(Text.safeValueOf(sarahResponse.getTranslatedErrorMessage()), sarahResponse.getErrorCode(), null, true);
        }
        return sarahResponse;
    }

    private <T> HttpResponse<T> send(@NotNull HttpRequest request, @NotNull HttpResponse.BodyHandler<T> bodyHandler) throws IOException
    {
        try
        {
            return httpClient.send(request, bodyHandler);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
