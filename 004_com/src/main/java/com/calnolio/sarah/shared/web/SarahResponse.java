package com.calnolio.sarah.shared.web;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.web.shared.HTTPInputStream;
import com.calnolio.lisa.web.shared.HTTPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's answer to a {@link CalnoLioClientRequest}: the result as object content, or the error
 * that occurred (its class name, error code, error object and message). A response may instead carry
 * plain HTTP content, which is then sent as it is.
 */
public class SarahResponse extends SarahMessage {

    private boolean error;
    @Nullable
    private String errorClassName;
    @Nullable
    private String errorCode;
    @Nullable
    private Object errorObject;
    @Nullable
    private Data<?> errorMessageData;
    @Nullable
    private transient HTTPContent httpContent;

    public SarahResponse() {
    }

    public SarahResponse(@NotNull Throwable throwable) {
        this(throwable, null, null);
    }

    public SarahResponse(@NotNull Throwable throwable, @Nullable String errorCode, @Nullable Object errorObject) {
        this(throwable, errorCode, errorObject, LNException.getMessageDataFrom(throwable));
    }

    public SarahResponse(@NotNull Throwable throwable, @Nullable String errorCode, @Nullable Object errorObject,
                         @Nullable Data<?> errorMessageData) {
        this.error = true;
        this.errorClassName = throwable.getClass().getName();
        this.errorCode = errorCode;
        // An error object that cannot be sent is left out.
        this.errorObject = errorObject instanceof Serializable ? errorObject : null;
        this.errorMessageData = errorMessageData;
    }

    /**
     * Reads the response of another server (or of this one, as a client) and hands it back, unless it
     * carries an error; then the exception the factory makes of it is thrown.
     *
     * @param ignoreToken whether the response is read without a token
     * @throws IllegalStateException if the response cannot be read
     */
    @NotNull
    public static <E extends Exception> SarahResponse createFromResponseOfForeignServer(@NotNull Response response,
            @NotNull Function<SarahResponse, E> errorFactory, boolean ignoreToken) throws E {
        String contentType = response.httpHeader().firstValue("Content-Type").orElse(CONTENT_TYPE);
        SarahResponse result;
        try {
            result = createFromStream(JdkIoBridge.asJdkInputStream(response.body()), contentType, ignoreToken);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("The response of the server could not be read: " + e.getMessage(), e);
        }
        if (result.isError()) {
            throw errorFactory.apply(result);
        }
        return result;
    }

    /**
     * Reads a response from the body of an HTTP response.
     */
    @NotNull
    public static SarahResponse createFromStream(@NotNull InputStream body, @Nullable String contentType, boolean ignoreToken)
            throws IOException {
        SarahResponse result = new SarahResponse();
        result.setIgnoreToken(ignoreToken);
        if (contentType != null && contentType.toLowerCase().startsWith(CONTENT_TYPE_COMPRESSED.toLowerCase())) {
            result.readContent(HTTPContent.decodeIfCompressed(body.readAllBytes(), CONTENT_TYPE_COMPRESSED), null);
        } else {
            result.readFrom(body instanceof HTTPInputStream ? (HTTPInputStream) body : new HTTPInputStream(body));
        }
        return result;
    }

    /**
     * The response sends this content as it is instead of itself.
     */
    public void setHTTPContent(@Nullable HTTPContent httpContent) {
        this.httpContent = httpContent;
    }

    /**
     * Creates the HTTP response that carries this response.
     */
    @NotNull
    public HTTPResponse createHTTPResponse() {
        HTTPContent content = httpContent != null ? httpContent : createHTTPContent();
        HTTPResponse response = new HTTPResponse("200 OK");
        response.setContentType(content.getHTTPContentType());
        if (content instanceof StreamedContent) {
            response.setContentHandler(((StreamedContent) content).createContentHandler());
        } else {
            response.setContent(content.getHTTPContent());
        }
        response.setKeepAliveConnection(isKeepAliveConnection());
        if (getSessionID() != null) {
            response.setSessionID(getSessionID());
        }
        return response;
    }

    public boolean isError() {
        return error;
    }

    /**
     * @return the class name of the exception the error came from
     */
    @Nullable
    public String getErrorClassName() {
        return errorClassName;
    }

    @Nullable
    public String getErrorCode() {
        return errorCode;
    }

    @Nullable
    public Object getErrorObject() {
        return errorObject;
    }

    @Nullable
    public Data<?> getErrorMessageData() {
        return errorMessageData;
    }

    /**
     * @return the error message in the current locale, an empty string without error message
     */
    @NotNull
    public String getTranslatedErrorMessage() {
        return errorMessageData == null ? "" : DisplayDataFormatContextManager.toDisplayString(errorMessageData);
    }

    /**
     * @return the data of the file that came with the response, null without file
     */
    @Nullable
    public InputStream getInputStream() throws IOException {
        FileContainer file = getFileContainer();
        return file == null ? null : file.getInputStream();
    }

    @Override
    String toPersistent2() {
        return error + "\r\n";
    }

    @Override
    void fromPersistent(HTTPInputStream is) throws IOException {
        error = Boolean.parseBoolean(is.readLine());
    }

    /**
     * The raw content holds the error, serialized.
     */
    @Override
    void setRawContent(byte[] content) {
        if (!error || content == null || content.length == 0) {
            return;
        }
        try {
            Object[] fields = (Object[]) readObjectFromBytes(content);
            errorClassName = (String) fields[0];
            errorCode = (String) fields[1];
            errorObject = fields[2];
            errorMessageData = (Data<?>) fields[3];
        } catch (IOException | ClassCastException e) {
            throw new IllegalStateException("The error of the response could not be read", e);
        }
    }

    @Override
    byte[] getRawContent() {
        if (!error) {
            return new byte[0];
        }
        try {
            return writeObjectToBytes(new Object[]{errorClassName, errorCode, errorObject, errorMessageData});
        } catch (IOException e) {
            throw new IllegalStateException("The error of the response could not be written", e);
        }
    }

    @Override
    public String toString() {
        return "SarahResponse{error=" + error + ", errorClassName=" + errorClassName + ", errorCode=" + errorCode + "} "
                + super.toString();
    }
}
