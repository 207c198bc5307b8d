/*
 * Parses the URL properties of an HTTP request into a validated request for recovering a username
 * or password, validating a confirmation code or checking email activation. The constructor
 * requires a model key and a type. It maps the type string to a REQUEST_TYPES constant and demands
 * the parameters that type needs, otherwise it fails with IllegalArgumentException. The getters
 * expose the parsed values. The client info pairs a client-supplied user name with the remote
 * host, and the optional locale key selects the translation service.
 */
package com.calnolio.sarah.servlet.web.login;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.web.shared.LocalizableAccessRequest;

import java.util.Properties;

import ln.base_util.StringUtil;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for a posted ModelKey to identify the model and a username or an email address to identify the user that
 * wants to reset username or password.
 */
public class ForgotLoginDataRequest implements LocalizableAccessRequest
{
    /**
     * Each constant holds the exact value expected in the type URL property, and the constructor
     * compares with equals, so case matters.
     */
    public enum REQUEST_TYPES
    {
        FORGOT_USERNAME("forgotusername"),
        FORGOT_PASSWORD("forgotpassword"),
        VALIDATE_CONFIRMATION_CODE("validateconfirmationcode"),
        CHECK_EMAIL_ACTIVATION("checkemailactivation");

        private final String urlValue;

        REQUEST_TYPES(String urlValue)
        {
            this.urlValue = urlValue;
        }

        public String getURLValue()
        {
            return this.urlValue;
        }
    }

    @NotNull
    private final REQUEST_TYPES requestType;
    @NotNull
    private final ModelKey modelKey;
    @Nullable
    private final String localeKey;
    @Nullable
    private       String email;
    @Nullable
    private       String userName;
    @Nullable
    private       String confirmationCode;
    @NotNull
    private ForgotLoginDataRequest.ClientInfo clientInfo;

    /**
     * The model key is checked and parsed before the type, so a request missing both fails on the
     * model key. Optional values are read before the type is known and are kept even when that
     * type does not need them. For example, type=forgotpassword with username=x and email=y yields
     * FORGOT_PASSWORD with both values stored.
     */
    public ForgotLoginDataRequest(HttpRequest request) throws WrongCharacterException
    {
        Properties urlProperties = request.urlProperties();
        String modelKeyStr = urlProperties.getProperty("modelkey");
        requireNotEmpty(new String[]{modelKeyStr});
        this.modelKey = new ModelKey(modelKeyStr);
        this.localeKey = urlProperties.getProperty("localekey");
        this.email = urlProperties.getProperty("email");
        this.userName = urlProperties.getProperty("username");
        this.confirmationCode = urlProperties.getProperty("confirmationcode");
        String type = urlProperties.getProperty("type");
        requireNotEmpty(new String[]{type});
        if(REQUEST_TYPES.FORGOT_USERNAME.getURLValue().equals(type))
        {
            requireNotEmpty(new String[]{this.email});
            this.requestType = REQUEST_TYPES.FORGOT_USERNAME;
        }
        else if(REQUEST_TYPES.FORGOT_PASSWORD.getURLValue().equals(type))
        {
            requireNotEmpty(new String[]{this.userName});
            this.requestType = REQUEST_TYPES.FORGOT_PASSWORD;
        }
        else if(REQUEST_TYPES.VALIDATE_CONFIRMATION_CODE.getURLValue().equals(type))
        {
            // Both the user name and the confirmation code must be non-empty, and the first empty
            // one raises the exception.
            requireNotEmpty(new String[]{this.userName, this.confirmationCode});
            this.requestType = REQUEST_TYPES.VALIDATE_CONFIRMATION_CODE;
        }
        else if (REQUEST_TYPES.CHECK_EMAIL_ACTIVATION.getURLValue().equals(type))
        {
            this.requestType = REQUEST_TYPES.CHECK_EMAIL_ACTIVATION;
        }
        else
        {
            // Any other value ends construction here, including a differently cased one such as
            // FORGOTPASSWORD.
            throw new IllegalArgumentException(String.format("The requested type \'%s\' is not valid.", new Object[]{type}));
        }
        // The client user name comes unchecked from the URL, while the IP is the host part of the
        // remote address.
        this.clientInfo = new ForgotLoginDataRequest.ClientInfo(urlProperties.getProperty("clientusername"), request.remoteAddress().host());
    }

    /**
     * Lists only the parameters relevant to the request type, so a CHECK_EMAIL_ACTIVATION request
     * shows just the type and model key. The Object identity string follows on a new line.
     */
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ForgotLoginDataRequest").append("{").
                append("type=\'").append(this.requestType.getURLValue()).append("\'").
                append(", modelKey=\'").append(this.modelKey.toString()).append("\'");
        if(REQUEST_TYPES.FORGOT_USERNAME == this.requestType)
        {
            stringBuilder.append(", email=\'").append(this.email).append("\'");
        }
        else if(REQUEST_TYPES.FORGOT_PASSWORD == this.requestType)
        {
            stringBuilder.append(", userName=\'").append(this.userName).append("\'");
        }
        else if(REQUEST_TYPES.VALIDATE_CONFIRMATION_CODE == this.requestType)
        {
            stringBuilder.append(", userName=\'").append(this.userName).append("\'")
                    .append(", confirmationCode=\'").append(this.confirmationCode).append("\'");
        }

        stringBuilder.append("}").append("\n").append(super.toString());
        return stringBuilder.toString();
    }

    public boolean isSuppressHTTPMonitoring()
    {
        return false;
    }

    @Nullable
    public String getUserName()
    {
        return this.userName;
    }

    @NotNull
    public ModelKey getModelKey()
    {
        return this.modelKey;
    }

    @Nullable
    public String getEmail()
    {
        return this.email;
    }

    @NotNull
    public REQUEST_TYPES getType()
    {
        return this.requestType;
    }

    @Nullable
    public String getConfirmationCode()
    {
        return this.confirmationCode;
    }

    @NotNull
    public ClientInfo getClientInfo()
    {
        return this.clientInfo;
    }

    /**
     * Without a localekey property, the manager's default translation service is used; otherwise
     * the UILocale looked up by that key serves.
     */
    public UITranslationService getUITranslationService()
    {
        return this.localeKey == null?UILocaleManager.getTranslationService():UILocale.getUILocale(this.localeKey);
    }

    /**
     * Stops at the first entry that StringUtil.isEmpty reports as empty, and the message does not
     * name the parameter that failed.
     */
    private void requireNotEmpty(String... listToTest)
    {
        String[] entries = listToTest;
        int count = listToTest.length;

        for(int index = 0; index < count; ++index)
        {
            String entry = entries[index];
            if(StringUtil.isEmpty(entry))
            {
                throw new IllegalArgumentException("At least one required ForgotLoginDataRequest parameter is empty!");
            }
        }

    }

    /**
     * Non-static inner class, so each instance refers to its enclosing request. Its two values are
     * set at construction and only read afterwards.
     */
    class ClientInfo
    {
        private String username;
        private String ip;

        ClientInfo(@NotNull String username, @NotNull String ip)
        {
            this.username = username;
            this.ip = ip;
        }

        public String getUsername()
        {
            return this.username;
        }

        public String getIp()
        {
            return this.ip;
        }
    }

}
