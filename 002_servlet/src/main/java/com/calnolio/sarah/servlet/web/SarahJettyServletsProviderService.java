/*
 * Registers the program's HTTP servlets with an HttpServletAppender in two stages. First comes a
 * fixed set of named servlets. Then REST API providers are discovered through ServiceLoader, and
 * each licensed provider's Jersey ResourceConfig is wrapped in a ServletContainer under that
 * provider's path. Jersey tracing is switched on per provider, but only in a development
 * environment and only when the provider asks for it. Nothing is kept between calls; each call to
 * registerHttpServlets builds new servlet instances.
 */
package com.calnolio.sarah.servlet.web;

import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.sarah.server.service.servlet.HttpServletAppender;
import com.calnolio.sarah.server.service.servlet.HttpServletsProviderService;
import com.calnolio.sarah.server.web.EricJettyServlet;
import com.calnolio.sarah.server.web.FileShareJettyServlet;
import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.web.authentication.AuthenticationHttpServlet;
import com.calnolio.sarah.servlet.web.authentication.saml.SamlJavaxServlet;
import com.calnolio.sarah.servlet.web.excel.ExcelJettyServlet;
import com.calnolio.sarah.servlet.web.info.InfoJettyServlet;
import com.calnolio.sarah.servlet.web.job.JobJettyServlet;
import com.calnolio.sarah.servlet.web.login.ForgotLoginDataJettyServlet;
import com.calnolio.sarah.servlet.web.res.RESJettyServlet;
import com.calnolio.sarah.servlet.web.session.LNCheckConnectionJettyServlet;
import com.calnolio.sarah.servlet.web.session.LNFCJettyServlet;
import com.calnolio.sarah.servlet.web.session.LNSAJettyServlet;
import com.calnolio.sarah.servlet.web.speedtest.SpeedTestServlet;

import java.util.Collections;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_data.text.Text;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.server.TracingConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Service for providing all SARAH Jetty servlets.
 * </p>
 */
public class SarahJettyServletsProviderService implements HttpServletsProviderService {

    @Override
    public void registerHttpServlets(@NotNull HttpServletAppender appender) {
        // One authenticator instance from Authenticator.grant() is shared by all thirteen fixed
        // servlets, while each REST servlet below gets its own from a separate grant() call.
        Authenticator authenticator = Authenticator.grant();
        // Each addServlet call returns an object on which the next registration is chained. Only
        // the saml servlet uses the overload with an extra, empty map argument.
        appender.addServlet("LNFCResource", authenticator, new LNFCJettyServlet())
                .addServlet("AdminResource", authenticator, new LNSAJettyServlet())
                .addServlet("SarahResource", authenticator, new ExcelJettyServlet())
                .addServlet("CheckConnection", authenticator, new LNCheckConnectionJettyServlet())
                .addServlet("ericservice", authenticator, new EricJettyServlet())
                .addServlet("fileshare", authenticator, new FileShareJettyServlet())
                .addServlet("info", authenticator, new InfoJettyServlet())
                .addServlet("job", authenticator, new JobJettyServlet())
                .addServlet("res", authenticator, new RESJettyServlet())
                .addServlet("forgotlogindata", authenticator, new ForgotLoginDataJettyServlet())
                .addServlet("speedtest", authenticator, new SpeedTestServlet())
                .addServlet("auth", authenticator, new AuthenticationHttpServlet())
                .addServlet("saml", authenticator, new SamlJavaxServlet(), Collections.emptyMap());
        // REST servlets are added only after every fixed servlet has been registered.
        registerRestApiServlets(appender);
    }

    private void registerRestApiServlets(@NotNull HttpServletAppender appender) {
        // Wrapped in a Supplier so the ServiceLoader is built only if the helper actually calls
        // get(). Using this class's class loader means only providers visible to that loader are
        // found.
        Supplier<ServiceLoader<RestApiProviderService>> serviceSupplier = () -> ServiceLoader.load(RestApiProviderService.class, getClass().getClassLoader());
        // Providers whose isLicensed() returns false are dropped, so each licensed provider
        // produces exactly one servlet.
        IteratorUtil.buildStream(ServiceProvider.getServiceIteratorIfPresent(RestApiProviderService.class, serviceSupplier))
                .filter(RestApiProviderService::isLicensed) // check for the REST API to be licensed
                .forEach(service -> {
                    // Get the base path, the resource config and tracing config from the service
                    String path = service.getPath();
                    // Tracing properties are set on this same ResourceConfig object from the
                    // provider before it is handed to the ServletContainer.
                    ResourceConfig config = service.getResourceConfig();
                    // Configure tracing for development environment only
                    if (DevelopmentServiceUtil.isDevelopmentEnvironment() &&
                            service.getTracingConfig() != TracingConfig.OFF) {
                        // Jersey reads both properties as strings, so the enum names are passed.
                        // For example, TracingConfig.ON_DEMAND becomes "ON_DEMAND".
                        config.property(ServerProperties.TRACING, service.getTracingConfig().name());
                        config.property(ServerProperties.TRACING_THRESHOLD, service.getTracingLevel().name());
                        // Logged once for each provider that gets tracing.
                        Logger.debug(Text.valueOf(String.format("Tracing ENABLED for REST base path '%s'", path)));
                    }
                    // Create and register a jersey servlet for this config
                    appender.addServlet(path, Authenticator.grant(), new ServletContainer(config), Collections.emptyMap());
                });
    }

}
