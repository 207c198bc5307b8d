package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.log.LogEntry;
import com.calnolio.lisa.web.shared.HTTPInputStream;
import com.calnolio.lisa.web.shared.LocalizableAccessRequest;
import com.calnolio.lisa.web.shared.SessionAccessRequest;
import com.calnolio.lisa.web.shared.SessionHandlingType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import ln.base_encode.OTPEncryptedString;
import ln.base_log.Logger;
import ln.base_util.ArrayUtil;
import ln.base_util.StringUtil;
import ln.base_util.TextFileUtil;

import org.jetbrains.annotations.Nullable;

/**
 * @see com.calnolio.sarah.shared.web.SarahMessage
 * <p/>
 * A request from the client to the server
 *
 */
public final class ExcelAccessRequest extends SarahMessage implements LocalizableAccessRequest, SessionAccessRequest {

    /**
     * Names of the URL parameters read in applyUrlProperties. For login and logoff only the key's
     * presence counts; its value is ignored.
     */
    private static final String UI_LOCALE_PARAM = "uilocale";
    private static final String MODEL_LOCALE_PARAM = "modellocale";
    private static final String LOGIN_PARAM = "login";
    private static final String LOGOFF_PARAM = "logoff";

    /**
     * Stays -1 until fromPersistent parses an ID from the message content.
     */
    private long requestID = -1;
    /**
     * This starts empty rather than null, so toString and toPersistent2 can iterate over it
     * without a null check.
     */
    private long[] confirmOfResponseReceipts = new long[0];
    /**
     * Stays null when no log entries were sent or none of them could be parsed. toPersistent2
     * then writes a count of 0.
     */
    private @Nullable List<LogEntry> logEntries = null;

    private String uiLocaleKey;
    private String modelLocaleKey;
    private String modelKey;

    private String userName;
    /**
     * Generated code using the OTP (onetime password) authentication
     */
    private String authenticatorCode;
    private final OTPEncryptedString encryptedPassword = new OTPEncryptedString();

    /**
     * Assigned once, at the end of the constructor. It is true only when the servlet request text
     * could not be parsed.
     */
    private final boolean malformed;

    private @Nullable SpecialRequestType specialRequestType;

    /**
     * The properties sent via HTTP Get.
     */
    private final Properties urlProperties = new Properties();

    /**
     * The Authorization header of the request, if any
     */
    private String authorization;

    /**
     * The session handling type set for this request
     */
    private SessionHandlingType sessionHandlingType;

    /**
     * Creates an access request from an incoming HTTP servlet request.
     *
     * @param http the request wrapper containing the servlet request and the request content
     * @throws IOException if an IO error occurs
     */
    public ExcelAccessRequest(final HTTPRequestWrapper http) throws IOException {
        super();
        boolean parseSuccess;
        // Sarah content types go through readSarahContent. Any other body is read as text that may
        // hold a servlet call.
        if (http.isContentType("application/calnolio-sarah-X") || http.isContentType("application/calnolio-sarah")) {
            readContent(HTTPContent.readSarahContent(http), null);
            parseSuccess = true;
        } else {
            byte[] requestContent = http.getContent();
            final String isQueryTableRequest = http.getHeader("is-query-table-request");
            // A missing header counts like "true", and the body is decoded as Windows-1252. Any
            // other value, such as "false", selects UTF-8.
            if ((isQueryTableRequest == null) || Boolean.parseBoolean(isQueryTableRequest)) {
                parseSuccess = parseServletRequest(TextFileUtil.fromByteArrayWindows1252(requestContent));
            } else {
                String requestString = TextFileUtil.fromByteArrayUTF8(requestContent);
                parseSuccess = parseServletRequest(requestString);
            }
        }
        // URL properties and keep-alive are applied only to parsed requests. A malformed request
        // therefore carries no locale and no login or logoff marker.
        if (parseSuccess) {
            urlProperties.putAll(http.getURLProperties());
            applyUrlProperties();
            setKeepAliveConnection(http.isKeepAliveConnection());
        }
        malformed = !parseSuccess;
    }

    /**
     * Special requests sent from Excel, recognized by URL properties
     */
    public enum SpecialRequestType {
        LOGIN,

        LOGOFF
    }

    @Override
    public java.lang.String toString() {
        return "ExcelAccessRequest{" +
                "requestID=" + requestID + ", " +
                "\nconfirmOfResponseReceipts=" + Arrays.toString(confirmOfResponseReceipts) + ", " +
                "\nlogEntries=" + logEntries + ", " +
                "uiLocaleKey='" + uiLocaleKey + '\'' + ", " +
                "modelLocaleKey='" + modelLocaleKey + '\'' + ", " +
                "modelKey='" + modelKey + '\'' + ", " +
                "userName='" + userName + '\'' +
                '}';
    }

    @Override
    public boolean isSuppressHTTPMonitoring() {
        return false;
    }

    @Override
    public UITranslationService getUITranslationService() {
        // Without a UI locale key, the manager's translation service is used. Otherwise the
        // UILocale for the key is looked up and used as the service.
        return (uiLocaleKey == null) ? UILocaleManager.getTranslationService() : (UITranslationService) UILocale
                .getUILocale(uiLocaleKey, UILocale.English_US);
    }

    public long getRequestID() {
        return requestID;
    }

    public String getAuthenticatorCode() {
        return authenticatorCode;
    }

    public void setAuthenticatorCode(final String authenticatorCode) {
        this.authenticatorCode = authenticatorCode;
    }

    @Override
    public String getAuthorization() {
        return authorization;
    }

    @Override
    public void setAuthorization(final String value) {
        this.authorization = value;
    }

    @Override
    public SessionHandlingType getSessionHandlingType() {
        return sessionHandlingType;
    }

    @Override
    public void setSessionHandlingType(final SessionHandlingType sessionHandlingType) {
        this.sessionHandlingType = sessionHandlingType;
    }

    /**
     * Returns true if this belongs to a request that couldn't be read properly.
     *
     * @return true if this belongs to a malformed request
     */
    public boolean isMalformed() {
        return malformed;
    }

    public void setModelKey(final String modelKey) {
        this.modelKey = modelKey;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    /**
     * The password is held only inside encryptedPassword, never in a plain String field.
     */
    public void setPassword(final String password) {
        encryptedPassword.set(password);
    }

    public String getPassword() {
        return encryptedPassword.get();
    }

    public String getModelKey() {
        return modelKey;
    }

    public String getUserName() {
        return userName;
    }

    public @Nullable SpecialRequestType getSpecialRequestType() {
        return specialRequestType;
    }

    @Override
	String toPersistent2() {
        // Lines are written in the order fromPersistent reads them, each ending in CRLF: ID, receipt
        // count, receipts, log entry count, entries. For example, ID 7 with receipts {3, 4} and no
        // log gives "7\r\n2\r\n3\r\n4\r\n0\r\n".
        StringBuilder buf = new StringBuilder();
        buf.append(requestID).append("\r\n");
        buf.append(confirmOfResponseReceipts.length).append("\r\n");
        for (long confirmOfResponseReceipt : confirmOfResponseReceipts) {
            buf.append(confirmOfResponseReceipt).append("\r\n");
        }
        if (logEntries != null) {
            buf.append(logEntries.size()).append("\r\n");
            for (LogEntry entry : logEntries) {
                buf.append(entry.toPersistent()).append("\r\n");
            }
        } else {
            buf.append("0\r\n");
        }

        return buf.toString();
    }

    @Override
	void fromPersistent(final HTTPInputStream in) throws IOException {
        // A malformed number in any count or ID line throws NumberFormatException.
        requestID = Long.parseLong(in.readLine());
        final int receiptCount = Integer.parseInt(in.readLine());
        // A negative count is rejected. A count of 0 leaves an empty array.
        if (receiptCount < 0) {
            throw new IOException("Invalid number of response receipts: " + receiptCount);
        }
        final List<Long> receipts = new ArrayList<>();
        for (int n = 0; n < receiptCount; n++) {
            receipts.add(Long.parseLong(in.readLine()));
        }
        confirmOfResponseReceipts = receipts.stream().mapToLong(Long::longValue).toArray();

        final int logEntryCount = Integer.parseInt(in.readLine());
        // A count of zero or less reads no further lines and keeps logEntries null.
        if (logEntryCount > 0) {
            final List<LogEntry> parsedEntries = new ArrayList<>();
            for (int entryIdx = 0; entryIdx < logEntryCount; entryIdx++) {
                // A failing entry is logged and skipped. The loop still runs logEntryCount times,
                // so the line position stays aligned.
                try {
                    final String serializedLogEntry = in.readLine();
                    parsedEntries.add(new LogEntry(serializedLogEntry));
                } catch (final IOException caught) {
                    Logger.fatal(caught);
                }
            }

            if (!parsedEntries.isEmpty()) {
                //only store objects in this request if there were any
                this.logEntries = parsedEntries;
            }
        }
    }

    /**
     * See {@link SarahMessage}
     *
     * @param ignoredByteArray not used
     */
    @Override
    void setRawContent(final byte[] ignoredByteArray) {
        //not used
    }

    /**
     * See {@link SarahMessage}
     */
    @Override
    byte[] getRawContent() {
        //not used
        return new byte[0];
    }

    /**
     * Expected form is "servlet:<servletKey>:method:<methodKey>:<argument>". For example,
     * "servlet:671:method:3:a:b" gives 671, 3 and "a:b"; the argument keeps any further colons.
     * Empty text, or text without the "servlet:" prefix, counts as success and sets no object
     * content.
     */
    private boolean parseServletRequest(final String requestString) {
        if (StringUtil.isEmpty(requestString) || !requestString.startsWith("servlet:")) {
            return true;
        }
        try {
            final int headerEndIdx = requestString.indexOf(':', "servlet:".length());
            final int servletKey = Integer.parseInt(requestString.substring("servlet:".length(), headerEndIdx));
            final String content = requestString.substring(headerEndIdx + 1);
            if (content.startsWith("method:")) {
                final int methodKeyEndIdx = content.indexOf(':', "method:".length());
                final int methodKey = Integer.parseInt(content.substring("method:".length(), methodKeyEndIdx));
                final String argument = content.substring(methodKeyEndIdx + 1);
                // A servlet key outside the allowed list throws IllegalArgumentException. That
                // exception is not a NumberFormatException, so it is not caught below.
                super.setObjectContent(new ExcelServletArgumentProvider(servletKey, methodKey, argument));
            } else {
                return false;
            }
        } catch (final NumberFormatException caught) {
            return false;
        }
        return true;

    }

    private void applyUrlProperties() {
        final String uiLocale = urlProperties.getProperty(UI_LOCALE_PARAM);
        if (uiLocale != null) {
            uiLocaleKey = uiLocale;
        }

        final String modellocale = urlProperties.getProperty(MODEL_LOCALE_PARAM);
        if (modellocale != null) {
            modelLocaleKey = modellocale;
        }

        if (urlProperties.containsKey(LOGIN_PARAM)) {
            specialRequestType = SpecialRequestType.LOGIN;
        }
        // If both keys are present, LOGOFF wins because it is checked last.
        if (urlProperties.containsKey(LOGOFF_PARAM)) {
            specialRequestType = SpecialRequestType.LOGOFF;
        }
    }

    /**
     * Container class for requests that are sent from the excel add-in
     */
    public static final class ExcelServletArgumentProvider {
        // the only servlet IDs the excel add-in may call
        private static final int[] VALID_SERVLET_IDS = new int[]{671, 672};

        private final int servletKey;
        private final int methodKey;
        private final String argument;

        /**
         * Constructor
         *
         * @param servletKey the servlet's key
         * @param methodKey  the method's key
         * @param argument   the method's argument
         */
        ExcelServletArgumentProvider(final int servletKey, final int methodKey, final String argument) {
            // Only the listed servlet IDs are accepted. Any other key throws.
            if (!ArrayUtil.contains(VALID_SERVLET_IDS, servletKey)) {
                throw new IllegalArgumentException("snh: Servlet with ID " + servletKey + " must not be called from the excel add-in.");
            }
            this.servletKey = servletKey;
            this.methodKey = methodKey;
            this.argument = argument;
        }

        /**
         * The servlet's key
         *
         * @return the servlet's key
         */
        public int getServletKey() {
            return servletKey;
        }

        /**
         * The method's key
         *
         * @return the method's key
         */
        public int getMethodKey() {
            return methodKey;
        }

        /**
         * The method argument
         *
         * @return the argument
         */
        public String getArgument() {
            return argument;
        }
    }
}
