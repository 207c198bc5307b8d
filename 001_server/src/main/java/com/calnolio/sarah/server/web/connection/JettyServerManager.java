/*
 * Runs the application's embedded HTTP server as an application component whose start and stop
 * hooks build, start, stop and destroy it. On start it sets the Jetty log class, then adds ports
 * from the server config (or one test port), registers the servlets of every discovered provider
 * plus a root forwarding servlet, and optionally adds a file server before starting. Each port
 * gets a reconfiguration callback that picks a new port or address when binding fails: it
 * increments in test mode and asks the console otherwise. After start, the running server is
 * shared state for the status report and for lazily cached mapping sets.
 */
package com.calnolio.sarah.server.web.connection;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.crypto.Password;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http_server.Address;
import com.calnolio.http_server.CertificateStore;
import com.calnolio.http_server.HttpServer;
import com.calnolio.http_server.HttpServerBuilder;
import com.calnolio.http_server.HttpServlet;
import com.calnolio.http_server.PortState;
import com.calnolio.http_server.PortStatistics;
import com.calnolio.http_server.ServerStartException;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.portconfig.AddressReconfigurationAction;
import com.calnolio.http_server.portconfig.PortConfig;
import com.calnolio.http_server.portconfig.PortReconfigurationAction;
import com.calnolio.http_server.portconfig.ReconfigurationCallback;
import com.calnolio.lisa.log.JettyLogger;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.web.shared.LNKeyStore;
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.service.servlet.HttpServletAppender;
import com.calnolio.sarah.server.service.servlet.HttpServletsProviderService;
import com.calnolio.sarah.server.web.webservice.WebServicesManager;
import com.calnolio.sarah.server.web.webservice.WebServicesRequestForwardingServlet;
import com.calnolio.user.shared.misc.UserPermissions;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.servlet.Servlet;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_concurrency.ThreadPool;
import ln.base_concurrency.ThreadPoolThreadFactory;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_lang.ServiceProvider;
import ln.base_log.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JettyServerManager extends AbstractApplicationComponent
{
    /**
     * Key under which the application registry stores this component; getInstance and isAvailable
     * look it up with the same key.
     */
    private final static ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(JettyServerManager.class);

    /**
     * System property read by createPortConfig and parsed as an idle timeout in milliseconds.
     */
    private static final String maxIdleTimeProperty = "com.calnolio.MaxIdleTime";

    /**
     * Null until executeStart finishes; getStatus checks for null, but the other accessors assume
     * the server has been started.
     */
    private HttpServer httpServer = null;
    /**
     * -1 means no test port; any other value puts the component in test mode (see isTestPortSet).
     */
    private int httpTestPort = -1;
    private boolean m_updateInProgress = false;

    /**
     * The pool is handed to the server builder for connection handling and shut down in
     * executeStop after the server is destroyed.
     */
    private final ThreadPool connectionThreadPool = new ThreadPool("ConnectionThreadPool", 10, 1000, 2, TimeUnit.MINUTES, new SynchronousQueue<>(), new ThreadPoolThreadFactory("ConnectionThreadPool"));
    /**
     * Class name written to the Jetty log class system property at start.
     */
    private final String logClassName;

    @Nullable("Lazy initialized")
    private ISet<String> cachedHttpMappings;

    @Nullable("Lazy initialized")
    private ISet<String> cachedWebSocketMappings;


    /**
     * Used by createApplicationComponentBuilder through the method reference.
     */
    private JettyServerManager()
    {
        this(JettyLogger.class.getName());
    }

    /**
     * Test variant: the class name is set first by the delegated constructor, then the port, which
     * leaves the component in test mode.
     */
    private JettyServerManager(int testPort, String className)
    {
        this(className);
        httpTestPort = testPort;
    }

    private JettyServerManager(String className)
    {
        logClassName = className;
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder()
    {
        // The supplier defers construction until the application framework instantiates the
        // component.
        return new DefaultApplicationComponentBuilder(componentId, true, JettyServerManager::new);
    }

    public static ApplicationComponentBuilder createTestComponentBuilder(int testPort)
    {
        return new DefaultApplicationComponentBuilder(componentId, true, () -> new JettyServerManager(testPort, JettyLogger.class.getName()));
    }

    public static JettyServerManager getInstance()
    {
        return (JettyServerManager) Application.getApplicationComponent(componentId);
    }

    public static boolean isAvailable()
    {
        return Application.isComponentAvailable(componentId);
    }

    @Override
    @SneakyThrows
    protected void executeStart()
    {
        // Set before the builder is created so Jetty picks up this logger class when it
        // initialises its logging.
        System.setProperty("org.eclipse.jetty.util.log.class", logClassName);

        final HttpServerBuilder builder = HttpServer.create().setThreadPool(connectionThreadPool);
        // addPorts throws IOException, which is wrapped so start fails with an unchecked
        // exception.
        try
        {
            addPorts(builder);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }

        registerServlets(builder);

        // The file server is only configured when a directory is set and is served under the
        // "files" name.
        final File fileServerDir = ServerConfig.getInstance().getDirectoriesConfig().getFileServerDir();
        if (fileServerDir != null)
        {
            builder.configureFileServer(JdkFileBridge.toYdkDirectoryPath(fileServerDir.toURI()), "files");
        }

        httpServer = startServer(builder);

        // The message is only logged in test mode, where exactly one port was added.
        if (isTestPortSet())
            Logger.info("Jetty", TextBlock.safeValueOf("Test connector listening on port: " + httpTestPort));

        logConnectorsStarted();
    }

    @Override
    protected void executePrepareStop() throws IOException
    {
        // Stopping happens in the prepare phase; the server object itself is released later in
        // executeStop.
        httpServer.stop();
    }

    @Override
    protected void executeStop() throws IOException
    {
        httpServer.destroy();
        // The pool is shut down only after destroy, so the server no longer hands it connection
        // work.
        connectionThreadPool.shutdown();
    }

    public void setUpdateInProgress(boolean state)
    {
        m_updateInProgress = state;
    }

    boolean isUpdateInProgress()
    {
        return m_updateInProgress;
    }

    public String getStatus()
    {
        final StringBuilder result = new StringBuilder();

        result.append("[SocketManager]\n");
        result.append("===============\n");

        if (httpServer != null)
        {
            for (PortState state : httpServer.getPortStates())
            {
                result.append("Waiting for clients on port: ").append(state.port()).append("\n");
                result.append("Accepted protocols         : ").append(state.protocols().toString("", ", ", "")).append("\n");
                // Certificate details are only added for TLS ports and only when the current
                // security context holds the SSL certificate permission; a null keystore adds
                // nothing.
                if (state.isTlsPort() && com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.SslCertificatePermission))
                {
                    final LNKeyStore keyStore = ServerConfig.getInstance().getPortsConfig().getKeyStore();
                    if (keyStore != null)
                        result.append(" [").append(DisplayDataFormatContextManager.toDisplayString(keyStore.getCertificateDescription())).append("].\n");
                }

                result.append(" - connector state: ").append(state.state()).append("\n");

                result.append(" - accept queue size: ").append(state.acceptQueueSize()).append("\n");
                result.append(" - acceptors: ").append(state.acceptors()).append("\n");

                final PortStatistics statistics = state.statistics();
                if (statistics != null)
                {
                    result.append(" - connections open: ").append(statistics.openConnections()).append("\n");
                    result.append(" - total connections opened since start: ").append(statistics.totalConnections()).append("\n");
                    result.append(" - maximum number of simultaneously opened connections: ").append(statistics.maxConnections()).append("\n");
                    double meanConnectionDuration = statistics.meanConnectionDuration();
                    // Duration lines are skipped when the mean is zero or less, e.g. when no
                    // connection has finished yet.
                    if (meanConnectionDuration > 0)
                    {
                        // Values are divided by 1000 and labelled in seconds; the mean keeps its
                        // fraction (1500 gives 1.5s), while the maximum uses long division, so
                        // 2500 gives 2s.
                        result.append(" - average duration of connections: ").append(meanConnectionDuration / 1000d).append("s\n");
                        result.append(" - longest connection time: ").append(statistics.maxConnectionDuration() / 1000L).append("s\n");
                    }
                }
            }
        }
        else
            result.append("Server not started yet");

        return result.toString();
    }

    public void closeConnections ()
    {
        // Requires a started server, because httpServer is dereferenced directly.
        httpServer.closePorts ();
    }

    public int getHttpTestPort()
    {
        return httpTestPort;
    }

    @NotNull
    public ISet<String> httpServerMappings()
    {
        // Computed once from the running server and kept for the component's lifetime; calling it
        // before start dereferences a null server.
        if (cachedHttpMappings == null)
        {
            // Excludes the default 404 mapping and all web socket mappings, then also drops the
            // bare root "/" mapping.
            cachedHttpMappings = httpServer.getMappings(
                    HttpServer.MappingsFilter.FILTER_DEFAULT_404_MAPPING,
                    HttpServer.MappingsFilter.FILTER_WEB_SOCKETS
            ).filter(s -> !s.equals("/")).collect(ISet.collector());
        }
        return cachedHttpMappings;
    }

    @NotNull
    public ISet<String> webSocketMappings()
    {
        // Same caching rule as httpServerMappings, but keeps only the web socket mappings.
        if (cachedWebSocketMappings == null)
            cachedWebSocketMappings = httpServer.getMappings(HttpServer.MappingsFilter.ONLY_WEB_SOCKETS);
        return cachedWebSocketMappings;
    }

    private void addPorts(@NotNull HttpServerBuilder builder) throws IOException
    {
        // Test mode adds one plain port with no bind address or header size limits and ignores the
        // configured ports entirely.
        if (isTestPortSet())
        {
            builder.addPort(createPortConfig(httpTestPort, null, null, null));
            return;
        }

        // Both header sizes come from system properties; when a property is absent, null is passed
        // and createPortConfig leaves that limit unset.
        final String maxJettyRequestHeaderSize = System.getProperty("jetty.requestheadersize");
        final String maxJettyResponseHeaderSize = System.getProperty("jetty.responseheadersize");

        final PortsConfig portsConfig = ServerConfig.getInstance().getPortsConfig();

        // HTTPS is added only when it is enabled and a keystore is configured; without a keystore,
        // no HTTPS port is added and no error is raised.
        if (portsConfig.isHttpsEnabled())
        {
            final LNKeyStore keyStore = portsConfig.getKeyStore();
            if (keyStore != null)
            {
                final PortConfig https = createPortConfig(portsConfig.getHttpsPort(), portsConfig.getIpAddress(), maxJettyRequestHeaderSize, maxJettyResponseHeaderSize);
                // The port serves TLS with the keystore's certificate store and private key
                // password.
                https.useCertificate(CertificateStore.of(keyStore.getKeyStore()), Password.of(keyStore.getPrivateKeyPassword()));

                builder.addPort(https);
            }
        }

        // When both ports are enabled, the HTTPS port is added before the HTTP port.
        if (portsConfig.isHttpEnabled())
            builder.addPort(createPortConfig(portsConfig.getHttpPort(), portsConfig.getIpAddress(), maxJettyRequestHeaderSize, maxJettyResponseHeaderSize));
    }

    @NotNull
    private HttpServer startServer(@NotNull HttpServerBuilder builder)
    {
        try
        {
            // The filter is installed immediately before start, so exceptions during startup are
            // already filtered.
            installLogEntryFilter();

            return builder.start();
        }
        catch (ServerStartException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void installLogEntryFilter()
    {
        // Filter out log entries caused by Jetty's EofException, either directly or as the cause.
        Logger.addLogEntryFilter(leif -> {
            // Returning true drops the entry; only the exception itself and its direct cause are
            // checked, not deeper causes.
            if (leif.getException() == null)
                return false;

            // Matches by class name string, so the check needs no compile-time reference to the
            // Jetty exception class.
            if (leif.getException().getClass().getName().equals("org.eclipse.jetty.io.EofException"))
                return true;

            if (leif.getException().getCause() == null)
                return false;

            if (leif.getException().getCause().getClass().getName().equals("org.eclipse.jetty.io.EofException"))
                return true;

            return false;
        });
    }

    private void logConnectorsStarted()
    {
        for (PortState state : httpServer.getPortStates())
        {
            final String protocols = state.protocols().toString("", ", ", "");
            // A null host means the connector is bound to every interface.
            final String host = Optional.ofNullable(state.host()).orElse("all interfaces");

            Logger.info("Jetty", Text.valueOf(String.format("Jetty server connector started on host '%s' for port '%d' and protocols: %s", host, state.port(), protocols)));
        }
    }

    private boolean isTestPortSet()
    {
        return httpTestPort != -1;
    }

    private PortConfig createPortConfig(int port, @Nullable String ipAddress, @Nullable String maxJettyRequestHeaderSize, @Nullable String maxJettyResponseHeaderSize)
    {
        final PortConfig portConfig = PortConfig.usePort(port).recordStatistics(true);

        // Binding failures go to the port-incrementing callback in test mode and to the
        // interactive console callback otherwise.
        portConfig.reconfigurationCallback(isTestPortSet() ? new NextPortReconfigurationCallback() : new ConsoleReconfigurationCallback());

        // Header size strings are parsed outside the try below, so a non-numeric value throws
        // NumberFormatException out of start.
        if (maxJettyRequestHeaderSize != null)
            portConfig.maxRequestHeaderSize(Integer.parseInt(maxJettyRequestHeaderSize));

        if (maxJettyResponseHeaderSize != null)
            portConfig.maxResponseHeaderSize(Integer.parseInt(maxJettyResponseHeaderSize));

        if (ipAddress != null)
            portConfig.bindToAddress(Address.of(ipAddress));

        try
        {
            // With the property present, "60000" gives a 60-second idle timeout; without it, the
            // timeout is set to Duration.ZERO.
            if (System.getProperties().containsKey(maxIdleTimeProperty))
            {
                int maxIdleTime = Integer.parseInt(System.getProperty(maxIdleTimeProperty));

                portConfig.idleTimeout(Duration.ofMillis(maxIdleTime));
            }
            else
            {
                portConfig.idleTimeout(Duration.ZERO);
            }
        }
        catch (Exception e)
        {
            // A parse failure is logged as fatal and the port is still returned, with no idle
            // timeout set by this method.
            Logger.fatal(Text.valueOf("error while reading MaxIdleTime"), e);
        }

        return portConfig;
    }

    private void registerServlets(@NotNull HttpServerBuilder builder)
    {
        final HttpServletAppender appender = new BuilderServletAppender(builder);

        // Raw-typed supplier that loads providers through ServiceLoader with this class's class
        // loader; it is passed to ServiceProvider along with the service type.
        final Supplier fastSupplier = () -> ServiceLoader.load(HttpServletsProviderService.class, getClass().getClassLoader());
        final Iterator<HttpServletsProviderService> iterator = ServiceProvider.getServiceIterator(HttpServletsProviderService.class, fastSupplier);
        while (iterator.hasNext())
            iterator.next().registerHttpServlets(appender);

        final WebServicesRequestForwardingServlet servlet = WebServicesManager.getInstance().forwardingServlet();
        appender.addServlet("", Authenticator.grant(), servlet, servlet.initParameters());
    }

    private static class BuilderServletAppender implements HttpServletAppender
    {
        private final HttpServerBuilder builder;

        private BuilderServletAppender(HttpServerBuilder builder)
        {
            this.builder = builder;
        }

        @Override
        @NotNull
        public HttpServletAppender addServlet(@NotNull String path, @NotNull Authenticator authenticator, @NotNull Servlet servlet, @NotNull Map<String, String> initParameters)
        {
            final String mapping = !path.isEmpty() ? "/" + path + "/*" : "/*";
            builder.addServlet(mapping, authenticator, servlet, initParameters);

            return this;
        }

        @Override
        @NotNull
        public HttpServletAppender addServlet(@NotNull String path, @NotNull Authenticator authenticator, @NotNull HttpServlet servlet)
        {
            final String mapping = "/" + path + "/*";
            builder.addServlet(mapping, authenticator, servlet);

            return this;
        }

        @Override
        @NotNull
        public HttpServletAppender addDuplexConnectionFactory(@NotNull String path, @NotNull Authenticator authenticator, @NotNull DuplexConnectionFactory connectionFactory)
        {
            final String mapping = "/" + path + "/*";
            // Long.MAX_VALUE is passed as the last builder argument for every duplex factory.
            builder.addDuplexConnectionFactory(mapping, authenticator, connectionFactory, Long.MAX_VALUE);

            return this;
        }
    }

    private static class NextPortReconfigurationCallback implements ReconfigurationCallback
    {
        @NotNull
        @Override
        public PortReconfigurationAction reconfigurePort(@NotNull PortConfig config)
        {
            // Each bind failure retries one port higher, e.g. a busy 8080 leads to 8081, then 8082
            // if that also fails.
            return PortReconfigurationAction.changePort(config.port() + 1);
        }

        @NotNull
        @Override
        public AddressReconfigurationAction reconfigureAddress(@NotNull PortConfig config)
        {
            // In test mode an address failure is not retried; the action makes the server throw.
            return AddressReconfigurationAction.throwException();
        }
    }

    private static class ConsoleReconfigurationCallback implements ReconfigurationCallback
    {
        @NotNull
        @Override
        public PortReconfigurationAction reconfigurePort(@NotNull PortConfig config)
        {
            final int port = config.port();

            // Let the administrator choose a port to retry with; a negative result aborts.
            final PortsConfig portsConfig = ServerConfig.getInstance().getPortsConfig();
            // The flag named httpsPort is true when the failing port equals the configured HTTP
            // port.
            final boolean httpsPort = portsConfig.getHttpPort() == port;
            // The console may offer a retry with a new port when a GUI is available; the method
            // name indicates it may exit the process otherwise.
            final int newPort = SarahConsole.getInstance().askForRetryAndPortIfGUIAvailableOrExit(
                    UIText.textDE("Der Port %1 ist bereits belegt. Der Server kann nicht gestartet werden!")
                            .param("%1", new NaturalFormattedNumber(port, true).toData()).build(),
                    port,
                    httpsPort
            );
            // The returned port is stored in the ports config before its sign is checked.
            if (httpsPort)
                portsConfig.setHttpPort(newPort);
            else
                portsConfig.setHttpsPort(newPort);

            // A non-negative answer retries binding on that port; a negative answer makes start
            // fail with an exception.
            if (newPort >= 0)
                return PortReconfigurationAction.changePort(newPort);
            else
                return PortReconfigurationAction.throwException();
        }

        @NotNull
        @Override
        public AddressReconfigurationAction reconfigureAddress(@NotNull PortConfig config)
        {
            final PortsConfig portsConfig = ServerConfig.getInstance().getPortsConfig();
            // The config handles the failed binding first, and the retry then binds to whatever IP
            // address the config returns afterwards.
            portsConfig.handleIPBindingFailure();

            return AddressReconfigurationAction.changeAddress(Address.of(portsConfig.getIpAddress()));
        }
    }
}
