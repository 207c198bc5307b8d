/*
 * Base client configuration stored as XML by the file-config framework. The constructor derives
 * the UI locale, the LN proxy and the HTTP host from the ProgramEnvironment. loadConfig and
 * saveConfig convert the logger, health-check, web proxy, link-file and external-authentication
 * settings to and from child elements, and subclasses extend both methods. Setters either call
 * changed() or save immediately. tokenProvider builds a ClientTokenProvider from the stored
 * authentication type. Server queries go through ServletAccess, and go-to URIs are built from the
 * HTTP host.
 */
package com.calnolio.sarah.client.config;

import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.program.ComputerId;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramPaths;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.healthcheck.config.ClientHealthCheckConfig;
import com.calnolio.sarah.client.misc.AuthenticationUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.UUID;

import ln.application.Application;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.UILanguages;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.base_log.Logger;
import ln.base_util.SystemUtil;
import ln.base_util.Util;
import ln.imdb.string.WrongCharacterException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class SarahClientConfig extends FileApplicationConfig implements InternalURL.LNGotoUriGenerator {

    /**
     * Fixed at construction from the program environment and never written to the config file,
     * unlike webProxyConfig.
     */
    private final ProxyConfig lnProxyConfig;
    private final SLFLoggerConfig slfLoggerConfig = new SLFLoggerConfig();
    private final ClientHealthCheckConfig healthCheckConfig = new ClientHealthCheckConfig();

    private HTTPHost httpHost;
    private ProxyConfig webProxyConfig = new ProxyConfig();
    private boolean askForLinkFile = true;
    private ExternalAuthenticationClientConfiguration externalAuthenticationConfig = ExternalAuthenticationClientConfiguration.NONE;
    /**
     * Cache that stays null until isLinkCreationAllowed gets an answer from the server.
     */
    private Boolean linkCreationAllowed = null;

    protected SarahClientConfig(String fileName, @NotNull ProgramEnvironment environment) {
        // The UI formatting holder is built in a static helper because it is passed to the super
        // constructor before instance fields exist.
        super(fileName, createUiFormattingHolder(environment));

        lnProxyConfig = ProxyConfig.initByProgramEnvironment(environment);

        try {
            httpHost = new HTTPHost(environment);
        } 
        catch(WrongCharacterException ex) {
            // If the environment's host contains invalid characters, construction falls back to
            // localhost on port 80 instead of failing.
            httpHost = new HTTPHost("localhost", 80, false);
        }
    }

    public static SarahClientConfig getSarahClientConfigInstance() {
        return (SarahClientConfig) Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
    }

    public boolean canAddUntrustedCerts() {
        return true;
    }

    public HTTPHost getHttpHost() {
        return httpHost;
    }

    /**
     * Compares this machine's computer ID with the one the server reports; equal IDs mean the
     * server is local. A server access failure is logged and treated as remote, so the method
     * returns true unless the server is reached and reports the same ID.
     */
    public boolean isServerRunningRemotely() {

        ComputerId computerId = ProgramPaths.get().programDirectory.computerInfo().computerID;
        // Rebuilds the ComputerId as a UUID from its two 64-bit halves so it can be compared with
        // the UUID string the server returns.
        UUID clientId = new UUID(computerId.mostSignificantBits, computerId.leastSignificantBits);
        UUID serverId = null;
        try {
            AdminSessionPlainServlet adminServlet = ServletAccess.get(AdminSessionPlainServlet.class);

            serverId = UUID.fromString(adminServlet.executeReadInstallationInfo().getComputerId());

            return !Util.equals(serverId, clientId);
        }
        catch(ServerAccessException ex) {
            Logger.warning(
                    Text.valueOf("Could not read installation info from server!"),
                    ex
            );
        }

        return true;
    }

    public SLFLoggerConfig getSlfLoggerConfig() {
        return slfLoggerConfig;
    }

    /**
     * Identifier passed to AzureTokenProvider by tokenProvider; subclasses override it, and this
     * base version returns null.
     */
    protected String database() {
        return null;
    }
    public ProxyConfig getLnProxyConfig() {
        return lnProxyConfig;
    }

    public ClientHealthCheckConfig getClientHealthCheckConfig() {
        return healthCheckConfig;
    }

    @NotNull
    public ProxyConfig getWebProxyConfig() {
        return webProxyConfig;
    }

    /**
     * An equal config returns early and raises no change notification. A different one replaces
     * the field and calls changed() instead of save(), unlike setAskForLinkCreation.
     */
    public void setWebProxyConfig(ProxyConfig webProxyConfig) {
        if(this.webProxyConfig != null && this.webProxyConfig.equals(webProxyConfig)) {
            return;
        }

        this.webProxyConfig = webProxyConfig;
        changed();
    }

    public boolean askForLinkFileCreation() {
        return askForLinkFile;
    }

    /**
     * Saves immediately, and only when the value actually differs.
     */
    public void setAskForLinkCreation(boolean value) {
        if(value != askForLinkFile) {
            askForLinkFile = value;
            save();
        }
    }

    /**
     * Asks the server once and caches the answer. If the request fails, the error is logged, the
     * field stays null, this call returns null and the next call asks again.
     */
    public Boolean isLinkCreationAllowed() {
        if(linkCreationAllowed == null) {
            try {
                linkCreationAllowed = ServletAccess.get(GeneralSessionPlainServlet.class).executeIsAllowedClientLinkCreation();
            }
            catch(ServerAccessException ex) {
                Logger.fatal(
                        UITextBlock.textGlobal("Error during sarah clients desktop link creation: %1")
                                .param("%1", Text.safeValueOf(ex.getMessage())).build(),
                        ex
                );
            }
        }
        return linkCreationAllowed;
    }

    public boolean systemAllowsLinkCreation() {
        return SystemUtil.isWindows() || SystemUtil.isMac_OS_X();
    }

    @NotNull
    public ExternalAuthenticationClientConfiguration getExternalAuthenticationConfiguration() {
        return externalAuthenticationConfig;
    }

    public void setExternalAuthenticationConfiguration(@NotNull ExternalAuthenticationClientConfiguration config) {
        externalAuthenticationConfig = config;
    }

    /**
     * Creates a new provider on every call from the configured type. JAAS_SSO and KERBEROS get
     * their own providers, AZURE gets one built from database() and the HTTP host URL, and a null
     * or any other type falls back to EMPTY_TOKEN_PROVIDER.
     */
    @NotNull
    public ClientTokenProvider tokenProvider() {
        ExternalAuthenticationType type = externalAuthenticationConfig.getType();
        if (type == null) {
            return ClientTokenProvider.EMPTY_TOKEN_PROVIDER;
        }
        switch(type) {
            case JAAS_SSO:
                return new JaasSsoTokenProvider();
            case AZURE:
                // The URI is produced by a lambda, so httpHost is read only when the provider asks
                // for it.
                return AzureTokenProvider.of(database(), () -> URI.create(httpHost.getURL()));
            case KERBEROS:
                return new KerberosSsoTokenProvider();
            default:
                return ClientTokenProvider.EMPTY_TOKEN_PROVIDER;
        }
    }

    /**
     * Writes each setting as a child of the given element; loadConfig looks the same names up, so
     * a rename here must be matched there.
     */
    protected void saveConfig(LNElement containingElement) {
        LNElement uiFormattingElement = getUILanguageAndFormattingHolder().getLNElement("UILanguageAndFormatting");
        containingElement.addChild(uiFormattingElement);

        LNElement slfLoggerConfigElement = slfLoggerConfig.getLNElement();
        containingElement.addChild(slfLoggerConfigElement);

        LNElement clientHealthCheckConfigElement = healthCheckConfig.getLNElement();
        containingElement.addChild(clientHealthCheckConfigElement);

        LNElement webProxyConfigElement = webProxyConfig.getXMLElement("WebProxyConfig");
        containingElement.addChild(webProxyConfigElement);

        LNElement linkFileElement = new LNElement("LinkFile");
        containingElement.addChild(linkFileElement);
        linkFileElement.setAttribute("ask", XMLUtil.toString(askForLinkFile));

        try {
            LNElement element = new LNElement(ExternalAuthenticationClientConfiguration.class.getSimpleName());
            // The authentication config is stored as JSON bytes in an XML attribute. A conversion
            // failure only logs a warning and leaves the element out, while the settings written
            // before it stay in place.
            byte[] config = AuthenticationUtil.toJsonAsByteArray(externalAuthenticationConfig);
            element.setAttribute("config", XMLUtil.toString(config));
            containingElement.addChild(element);
        } catch (IOException e) {
            Logger.warning(Text.valueOf("Could not save authentication configuration because of json converting"), e);
        }
    }

    /**
     * Each section is optional and a missing child keeps the current value: for example,
     * askForLinkFile stays true and authentication stays NONE. slfLoggerConfig receives the whole
     * source because it finds its own child element.
     */
    protected void loadConfig(LNElement source) {
        slfLoggerConfig.initByLNElement(source);

        LNElement clientHealthCheckConfigElement = source.getChild("HealthCheckConfig");
        if(clientHealthCheckConfigElement != null) {
            healthCheckConfig.initByLNElement(clientHealthCheckConfigElement);
        }

        LNElement webProxyConfigElement = source.getChild("WebProxyConfig");
        if(webProxyConfigElement != null) {
            try {
                webProxyConfig = new ProxyConfig(webProxyConfigElement);
            }
            catch(IOException ex) {
                // Unlike the other sections, an unreadable web proxy element stops loading with an
                // unchecked exception.
                throw new UncheckedIOException(ex);
            }
        }

        LNElement linkFileElement = source.getChild("LinkFile");
        if(linkFileElement != null) {
            // A LinkFile element without an "ask" attribute gives true.
            askForLinkFile = XMLUtil.getBoolean(linkFileElement, "ask", true);
        }

        LNElement authenticationElement = source.getChild(ExternalAuthenticationClientConfiguration.class.getSimpleName());
        if(authenticationElement != null) {
            try {
                externalAuthenticationConfig = AuthenticationUtil.fromByteArray(XMLUtil.getByteArray(authenticationElement, "config"));
            } catch (IOException e) {
                // A failed decode keeps the previous authentication configuration.
                Logger.warning(Text.valueOf("Could not load external authentication from xml file as json"), e);
            }
        }
    }

    @Override
    public InternalURL createLnfcGotoUri() {
        return createInternalUrl("LNFC");
    }

    @Override
    public InternalURL createGotoUri() {
        // Uses the running program's ID, whereas createLnfcGotoUri uses the fixed ID "LNFC"; both
        // go through createInternalUrl with the current HTTP host.
        return createInternalUrl(ProgramEnvironment.get().programId);
    }

    private static ApplicationConfigUILanguageAndFormattingHolder createUiFormattingHolder(@NotNull ProgramEnvironment environment) {
        UILocale uiLocale = resolveUiLocale(environment);
        ApplicationConfigUILanguageAndFormattingHolder uiFormattingHolder = new ApplicationConfigUILanguageAndFormattingHolder(uiLocale);
        uiFormattingHolder.setUIFontSize(FontSize.FONT_SIZE_100);
        return uiFormattingHolder;
    }

    /**
     * Decodes the environment's default language tag and converts legacy tags. If decoding fails,
     * the raw string is looked up instead, and if neither lookup finds a locale, the default UI
     * locale is used.
     */
    @NotNull
    private static UILocale resolveUiLocale(@NotNull ProgramEnvironment environment) {
        // best effort..
        UILocale uiLocale;
        try {
            LanguageTag languageTag = (LanguageTag) LanguageTag.TYPE.decode(environment.defaultLanguageTag);
            languageTag = UILanguages.convertLegacy(languageTag);
            uiLocale = UILocale.getUILocale(languageTag);
        } catch (DecodingException ignored) {
            uiLocale = UILocale.getUILocale(environment.defaultLanguageTag, null);
        }
        if(uiLocale == null) {
            uiLocale = UILocale.getDefaultUILocale();
        }

        return uiLocale;
    }

    private InternalURL createInternalUrl(@NotNull String id) {
        ProgramEnvironment env = ProgramEnvironment.get();
        return InternalURL.create(getHttpHost(),  id, env.executionContext);
    }
}
