/*
 * Models one client-to-server request, either built on the client from locale and format keys or
 * rebuilt on the server from an incoming HTTP request. On the server, the constructor reads URL
 * properties first, then chooses a body reader from the fileTransfer header or the content type.
 * On the client, createRequest builds a POST with the body from createHTTPContent, cache headers,
 * credentials only while there is no session, and URL parameters that mirror the keys
 * readUrlProperties reads. toPersistent2 and fromPersistent share a line layout: request ID,
 * receipt count and receipts, then log entry count and entries. The format getters fall back to
 * the translation service when no key is set.
 */
package com.calnolio.sarah.shared.web;

import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.http.client.Request;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.log.LogEntry;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.ExternalCredentials;
import com.calnolio.lisa.web.shared.HTTPInputStream;
import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionAccessRequest;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.TicketCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.base_log.LogEntryIF;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CalnoLioClientRequest extends SarahMessage implements SessionAccessRequest {
    /**
     * These keys are both written as URL parameters by createRequest and read back by
     * readUrlProperties, so a renamed key must change on both sides.
     */
    private static final String KEY_UI_LOCALE = "uilocale";
    private static final String KEY_MODEL_LOCALE = "modellocale";
    private static final String KEY_UI_NUMBER_FORMAT = "uinumberformat";
    private static final String KEY_UI_NEGATIVE_NUMBER_FORMAT = "uinegativenumberformat";
    private static final String KEY_UI_DATE_FORMAT = "uidateformat";
    private static final String KEY_LOGOFF = "logoff";
    private static final String KEY_SUPPRESS_HTTP_MONITORING = "suppressHTTPMonitoring";
    private static final String KEY_REQUEST_SALT = "requestsalt";
    private static final String KEY_CLIENT_VERSION = "clientversion";
    /**
     * Stays -1 until setRequestID is called or fromPersistent parses a value.
     */
    private long requestID = -1L;
    /**
     * Starts empty rather than null so toPersistent2 can always write a count, here 0.
     */
    private long[] confirmOfResponseReceipts = new long[0];
    private boolean logoffRequest = false;
    @Nullable
    private List<LogEntryIF> logEntries = null;
    private String clientName;
    private String uiLocaleKey;
    private String uiNumberFormatKey;
    private String uiNegativeNumberFormatKey;
    private String modelLocaleKey;
    private String uiDateFormatKey;
    private String clientVersion;
    private boolean suppressHTTPMonitoring = false;
    /**
     * Stays true unless setRejectPollingResult receives a string that parses as true.
     */
    private boolean acceptPollingResults = true;
    private boolean saltRequest = false;
    /**
     * Final and set only by a constructor; resolveServiceUri uses it to pick the CheckConnection
     * path when the credentials are not admin credentials.
     */
    private final boolean checkConnection;
    private String authenticationCode;

    protected CalnoLioClientRequest(final HTTPRequestWrapper httpRequest, final String clientName) throws IOException {
        this(httpRequest, clientName, false);
    }

    /**
     * Server-side constructor. URL properties are read before the body, so the locale keys and
     * flags are set even if body parsing throws. A fileTransfer header wins over the content type;
     * the two sarah content types go through readContent; any other body is treated as servlet
     * text.
     */
    protected CalnoLioClientRequest(final HTTPRequestWrapper httpRequest, final String clientName, final boolean checkConnection) throws IOException {
        this.clientName = clientName;
        this.checkConnection = checkConnection;
        this.readUrlProperties(httpRequest);
        this.setKeepAliveConnection(httpRequest.isKeepAliveConnection());
        this.setAuthenticationCode(httpRequest.getURLProperties().getProperty("authcode"));
        final String fileTransferHeader = httpRequest.getHeader("fileTransfer");
        if (fileTransferHeader != null) {
            final InputStream is = httpRequest.getInputStream();
            // The stream is wrapped only when it is not already an HTTPInputStream, so an existing
            // wrapper is reused and not wrapped twice.
            if (is instanceof HTTPInputStream) {
                readFrom((HTTPInputStream) is);
            } else {
                readFrom(new HTTPInputStream(is));
            }
        } else {
            if (httpRequest.isContentType("application/calnolio-sarah-X")
                    || httpRequest.isContentType("application/calnolio-sarah")) {
                final HTTPContent content = HTTPContent.readSarahContent(httpRequest);
                try {
                    readContent(content, null);
                } catch (NumberFormatException nfe2) {
                    // retry without token validation
                    setIgnoreToken(true);
                    // The retry reuses the content already parsed; a second NumberFormatException
                    // is not caught and leaves the constructor.
                    readContent(content, null);
                }
            } else {
                this.setServletContent(httpRequest.getTextContent());
            }
        }
    }

    public CalnoLioClientRequest(final String uiLocaleKey, final String modelLocaleKey,
        final String uiNumberFormatKey, final String uiNegativeNumberFormatKey,
        final String uiDateFormatKey) {
        this(uiLocaleKey, modelLocaleKey, uiNumberFormatKey, uiNegativeNumberFormatKey, uiDateFormatKey, false);
    }

    /**
     * Client-side constructor; clientName, authenticationCode and clientVersion stay null and
     * every flag keeps its field default.
     */
    public CalnoLioClientRequest(final String uiLocaleKey, final String modelLocaleKey,
        final String uiNumberFormatKey, final String uiNegativeNumberFormatKey, final String uiDateFormatKey, final boolean checkConnection) {
        this.uiLocaleKey = uiLocaleKey;
        this.modelLocaleKey = modelLocaleKey;
        this.uiNumberFormatKey = uiNumberFormatKey;
        this.uiNegativeNumberFormatKey = uiNegativeNumberFormatKey;
        this.uiDateFormatKey = uiDateFormatKey;
        this.checkConnection = checkConnection;
    }

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public void setAuthenticationCode(final String authenticationCode) {
        this.authenticationCode = authenticationCode;
    }

    public boolean isSuppressHTTPMonitoring() {
        return suppressHTTPMonitoring;
    }

    public void suppressHTTPMonitor() {
        suppressHTTPMonitoring = true;
    }

    /**
     * A null key gives UILocaleManager's default service; otherwise the UILocale found for the key
     * is cast, so it must implement UITranslationService.
     */
    public UITranslationService getUITranslationService() {
        if (uiLocaleKey == null) {
            return UILocaleManager.getTranslationService();
        } else {
            return (UITranslationService) UILocale.getUILocale(uiLocaleKey);
        }
    }

    /**
     * This getter and the two after it work the same way: an explicit key is parsed with valueOf
     * and overrides the translation service's format, while a null key uses the service chosen by
     * getUITranslationService.
     */
    public UINumberFormat getUINumberFormat() {
        if (uiNumberFormatKey == null) {
            return getUITranslationService().getUINumberFormat();

        } else {
            return UINumberFormat.valueOf(uiNumberFormatKey);
        }
    }

    public UINegativeNumberFormat getUINegativeNumberFormat() {
        if (uiNegativeNumberFormatKey == null) {
            return getUITranslationService().getUINegativeNumberFormat();

        } else {
            return UINegativeNumberFormat.valueOf(uiNegativeNumberFormatKey);
        }
    }

    public UIDateFormat getUIDateFormat() {
        if (uiDateFormatKey == null) {
            return getUITranslationService().getUIDateFormat();

        } else {
            return UIDateFormat.valueOf(uiDateFormatKey);
        }
    }

    public String getModelLocaleKey() {
        return modelLocaleKey;
    }

    public String getClientName() {
        return clientName;
    }

    public void setLogoffRequest() {
        this.logoffRequest = true;
    }

    public boolean isLogoffRequest() {
        return logoffRequest;
    }

    public void setLogEntries(@Nullable final Deque<LogEntryIF> logEntries) {
        // Copies the deque into a new list in its iteration order, so later changes to the
        // caller's deque do not reach this request.
        this.logEntries = logEntries == null ? null : new ArrayList<>(logEntries);
    }

    @Nullable
    public List<LogEntryIF> getLogEntries() {
        return logEntries;
    }

    /**
     * Unboxes the set into a primitive array in the set's iteration order; a null element would
     * throw NullPointerException during unboxing.
     */
    public void setConfirmOfResponseReceipt(final Set<Long> confirmOfResponse) {
        confirmOfResponseReceipts = new long[confirmOfResponse.size()];
        final Long[] longs = confirmOfResponse.toArray(new Long[confirmOfResponse.size()]);
        for (int i = 0; i < confirmOfResponseReceipts.length; i++) {
            confirmOfResponseReceipts[i] = longs[i];
        }
    }

    /**
     * Returns the internal array itself, so changes by the caller change what toPersistent2
     * writes.
     */
    public long[] getConfirmOfResponseReceipt() {
        return confirmOfResponseReceipts;
    }

    public void setRequestID(final long requestID) {
        this.requestID = requestID;
    }

    public long getRequestID() {
        return requestID;
    }

    public boolean isCheckConnection() {
        return checkConnection;
    }

    public boolean isSaltRequest() {
        return saltRequest;
    }

    public void setSaltRequest() {
        saltRequest = true;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Streamed content is sent through its handler's tunnel, and the handler fills its own
     * headers. Other content is taken as one byte array, wrapped in a RAM tunnel, and sent with an
     * explicit content length. Admin credentials select the admin service path.
     */
    public Request createRequest(final String serverURL, final Credentials credentials) {
        final HTTPContent content = createHTTPContent();
        final Request request;
        if (content instanceof StreamedContent) {
            final HTTPMessageContentHandler contentHandler = ((StreamedContent) content).createContentHandler();
            request = Request.POST(resolveServiceUri(serverURL, credentials instanceof AdminCredentials), contentHandler::getContentTunnel);
            contentHandler.fillRequestHeader(request);
        } else {
            final byte[] httpContent = content.getHTTPContent();
            request = Request.POST(resolveServiceUri(serverURL, credentials instanceof AdminCredentials), () -> RamTunnels.wrap(httpContent)).contentLength(httpContent.length);
        }
        request.header("Content-Type", content.getHTTPContentType());
        request.header("Pragma", "no-cache");
        request.header("Cache-Control", "no-cache,no-store,no-transform");
        // credentials are only sent while no session exists
        if (getSessionID() == null) {
            addCredentialsHeaders(credentials, request);
        }
        if (suppressHTTPMonitoring) {
            request.parameter(KEY_SUPPRESS_HTTP_MONITORING);
        }
        if (saltRequest) {
            request.parameter(KEY_REQUEST_SALT);
        }
        // The client version sent is always the running software version from VersionService, not
        // the clientVersion field.
        request.parameter(KEY_CLIENT_VERSION, VersionService.getSoftwareVersion().toPersistent())
                .parameter(KEY_UI_LOCALE, uiLocaleKey)
                .parameter(KEY_UI_NUMBER_FORMAT, uiNumberFormatKey)
                .parameter(KEY_UI_NEGATIVE_NUMBER_FORMAT, uiNegativeNumberFormatKey)
                .parameter(KEY_UI_DATE_FORMAT, uiDateFormatKey)
                .parameter(KEY_MODEL_LOCALE, modelLocaleKey);
        if (isLogoffRequest()) {
            request.parameter(KEY_LOGOFF);
        }
        return request;
    }

    /**
     * The first matching branch wins, so query-login PlainCredentials are handled before the
     * general PasswordCredentials case. Credentials matching no branch add nothing. The
     * forcelogoff value is ABORT unless the credentials are DatabaseCredentials.
     */
    private void addCredentialsHeaders(final Credentials credentials, final Request request) {
        final SessionHandlingType type; // default ist ABORT
        if (credentials instanceof DatabaseCredentials) {
            type = ((DatabaseCredentials) credentials).getSessionHandlingType();
        } else {
            type = SessionHandlingType.ABORT;
        }
        // This branch casts the credentials to DatabaseCredentials for the model key, so a
        // PlainCredentials that is not also DatabaseCredentials throws ClassCastException here.
        if (credentials instanceof PlainCredentials && ((PlainCredentials) credentials).isMethodQueryLogin()) {
            final Name userName = credentials.getUserName();
            if (!userName.isNIL()) {
                request.parameter("username", userName.toString());
            }
            request.parameter("authcode", String.valueOf(credentials.getTwoFactorAuthenticationCode()))
                    .parameter("forcelogoff", type.name())
                    .parameter("modelkey", ((DatabaseCredentials) credentials).getModelKey().toString());
        } else if (credentials instanceof TicketCredentials) {
            // The ticket goes in a Negotiate Authorization header instead of URL parameters; only
            // forcelogoff and modelkey are sent as parameters.
            request.header("Authorization", "Negotiate " + ((TicketCredentials) credentials).getTicket());
            request.parameter("forcelogoff", type.name())
                    .parameter("modelkey", ((TicketCredentials) credentials).getModelKey().toString());
        } else if (credentials instanceof ExternalCredentials) {
            request.header("Authorization", "CalnoLioClientNonce " + ((ExternalCredentials) credentials).getClientNonce().toString());
            request.parameter("forcelogoff", type.name())
                    .parameter("modelkey", ((ExternalCredentials) credentials).getModelKey().toString());
        } else if (credentials instanceof Credentials.PasswordCredentials) {
            final Name userName = credentials.getUserName();
            if (!userName.isNIL()) {
                request.parameter("username", userName.toString());
            }
            final CipherResult password = ((Credentials.PasswordCredentials) credentials).getPassword();
            // The password parameter is left out when no cipher result is present, but authcode is
            // always sent as the string form of the code.
            if (password != null) {
                request.parameter("password", password.asString());
            }
            request.parameter("authcode", String.valueOf(credentials.getTwoFactorAuthenticationCode()))
                    .parameter("forcelogoff", type.name());
            if (credentials instanceof DatabaseCredentials) {
                request.parameter("modelkey", ((DatabaseCredentials) credentials).getModelKey().toString());
            }
        }
    }

    @NotNull
    private URI resolveServiceUri(final String serverURL, final boolean admin) {
        String service = "LNFCResource";
        if (admin) {
            service = "AdminResource";
        } else if (checkConnection) {
            service = "CheckConnection";
        }
        return URI.create(serverURL)
                .resolve("/" + service + "/");
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so null or any other text
     * leaves polling results accepted.
     */
    public void setRejectPollingResult(final String rejectPollingResult) {
        acceptPollingResults = !Boolean.parseBoolean(rejectPollingResult);
    }

    public boolean acceptPollingResults() {
        return acceptPollingResults;
    }

    @Override
    public String toString() {
        // Shows only some fields and appends the parent's text. The log entry list is wrapped in a
        // singleton list before printing.
        return "\nCalnoLioClientRequest{" +
            "requestID=" + requestID +
            ", confirmOfResponseReceipts=" + Arrays.toString(confirmOfResponseReceipts) +
            ", logoff=" + logoffRequest +
            ", \nlogEntries=" + ((logEntries == null) ? null : Collections.singletonList(logEntries)) +
            ", \nclientName='" + clientName + '\'' +
            ", uiLocaleKey='" + uiLocaleKey + '\'' +
            "} \n" +
            super.toString();
    }

    /**
     * Writes CRLF-terminated lines in the order fromPersistent reads them. For example, request ID
     * 7, receipts {3,5} and no log entries give "7\r\n2\r\n3\r\n5\r\n0\r\n". Null log entries are
     * written as a count of 0.
     */
    @Override
    String toPersistent2() {
        final StringBuilder result = new StringBuilder();

        result.append(requestID).append("\r\n");
        result.append(confirmOfResponseReceipts.length).append("\r\n");
        for (final long textID : confirmOfResponseReceipts) {
            result.append(textID).append("\r\n");

        }
        if (logEntries != null) {
            result.append(logEntries.size()).append("\r\n");
            for (final LogEntryIF leif : logEntries) {
                result.append(leif.toPersistent()).append("\r\n");
            }
        } else {
            result.append("0").append("\r\n");
        }
        return result.toString();
    }

    @Override
    void fromPersistent(final HTTPInputStream is) throws IOException {
        // A missing or non-numeric line makes parseLong or parseInt throw NumberFormatException,
        // because a null line also fails to parse.
        this.requestID = Long.parseLong(is.readLine());
        final int receiptCount = Integer.parseInt(is.readLine());
        // A negative receipt count is rejected with IOException, while a negative log count below
        // is treated the same as zero.
        if (receiptCount < 0) {
            throw new IOException("Invalid number of response receipts: " + receiptCount);
        }
        final List<Long> receipts = new ArrayList<>();
        for (int i = 0; i < receiptCount; i++) {
            receipts.add(Long.parseLong(is.readLine()));
        }
        confirmOfResponseReceipts = new long[receipts.size()];
        for (int i = 0; i < confirmOfResponseReceipts.length; i++) {
            confirmOfResponseReceipts[i] = receipts.get(i);
        }

        final int size = Integer.parseInt(is.readLine());
        // With a count of zero or less, no lines are read and any earlier logEntries value stays
        // as it was.
        if (size > 0) {
            final List<LogEntryIF> entries = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // An IOException while reading or building one entry is logged and skipped, so the
                // loop still consumes the full count and the resulting list may be shorter than
                // size.
                try {
                    final String entry = is.readLine();
                    entries.add(new LogEntry(entry));
                } catch (final IOException e) {
                    Logger.fatal(e);
                }
            }
            // If every entry failed, logEntries keeps its earlier value and is not set to an empty
            // list.
            if (!entries.isEmpty()) {
                logEntries = entries;
            }
        }
    }

    /**
     * Raw content is ignored for this message type, and getRawContent always returns an empty
     * array.
     */
    @Override
    void setRawContent(byte[] content) {
    }

    @Override
    byte[] getRawContent() {
        return new byte[0];
    }

    /**
     * Expects "servlet:<servletKey>:method:<methodKey>:<args>"; for example
     * "servlet:4:method:2:a,b" gives servletKey 4, methodKey 2 and args "a,b". A missing colon
     * makes indexOf return -1, so substring throws StringIndexOutOfBoundsException. A non-numeric
     * key throws NumberFormatException.
     */
    private void setServletContent(final String servletContent) {
        if (servletContent != null && servletContent.startsWith("servlet:")) {
            final int startContent = "servlet:".length();
            final int startMethod = servletContent.indexOf(':', startContent);
            final int servletKey = Integer.parseInt(servletContent.substring(startContent, startMethod));
            final String subContent = servletContent.substring(startMethod + 1);
            if (subContent.startsWith("method:")) {
                final int startEndContent = "method:".length();
                final int endEndMethod = subContent.indexOf(':', startEndContent);
                final int methodKey = Integer.parseInt(subContent.substring(startEndContent, endEndMethod));
                final String args = subContent.substring(endEndMethod + 1);
                setObjectContent(new ExcelAccessRequest.ExcelServletArgumentProvider(servletKey, methodKey, args));
            } else {
                throw new RuntimeException("FATAL ERROR while evaluating the POST-Request content, which does not contain a valid method key");
            }

        } else {
            // Null text, or text without the servlet prefix, ends here.
            throw new IllegalStateException("snh: " + servletContent);
        }
    }

    /**
     * Each key overrides the constructor's field only when it is present. The logoff, salt and
     * suppress-monitoring flags are set by the presence of the key alone, whatever its value is.
     */
    private void readUrlProperties(final HTTPRequestWrapper httpRequest) {
        final String uiLocaleKey = httpRequest.getURLProperties().getProperty(KEY_UI_LOCALE);
        if (uiLocaleKey != null) {
            this.uiLocaleKey = uiLocaleKey;
        }

        final String uiNumberFormatKey = httpRequest.getURLProperties().getProperty(KEY_UI_NUMBER_FORMAT);
        if (uiNumberFormatKey != null) {
            this.uiNumberFormatKey = uiNumberFormatKey;
        }

        final String uiNegativeNumberFormatKey = httpRequest.getURLProperties().getProperty(KEY_UI_NEGATIVE_NUMBER_FORMAT);
        if (uiNegativeNumberFormatKey != null) {
            this.uiNegativeNumberFormatKey = uiNegativeNumberFormatKey;
        }

        final String uiDateFormatKey = httpRequest.getURLProperties().getProperty(KEY_UI_DATE_FORMAT);
        if (uiDateFormatKey != null) {
            this.uiDateFormatKey = uiDateFormatKey;
        }

        if (httpRequest.getURLProperties().containsKey(KEY_REQUEST_SALT)) {
            this.saltRequest = true;
        }

        final String modelLocaleKey = httpRequest.getURLProperties().getProperty(KEY_MODEL_LOCALE);
        if (modelLocaleKey != null) {
            this.modelLocaleKey = modelLocaleKey;
        }
        if (httpRequest.getURLProperties().containsKey(KEY_LOGOFF)) {
            this.logoffRequest = true;
        }
        // This key is looked up in its lower-case form, suppresshttpmonitoring.
        if (httpRequest.getURLProperties().containsKey(KEY_SUPPRESS_HTTP_MONITORING.toLowerCase())) {
            this.suppressHTTPMonitoring = true;
        }
    }
}
