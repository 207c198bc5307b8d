/*
 * Loads the server's SOAP web services by realm name, and fetches JSON info from external web
 * service info endpoints over HTTP. Each fetched info has its HTTP and web socket mappings checked
 * against other configured web services and the Jetty server's own mappings. When the update path
 * succeeds, the installation ID and mappings are written into the system database config and the
 * forwarding servlet is resynced. The blocking and the async request paths share
 * sendWebServiceInfoRequest, which builds the client and request. They differ only in the handler
 * lambda and in the exception type used to wrap checked failures. getWebService returns services
 * only after executeStart has run.
 */
package com.calnolio.sarah.server.web.webservice;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.webservice.WebServiceConfig;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.server.webservice.WebService;
import com.calnolio.sarah.shared.webservice.WebServiceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manager for web services.
 */
public final class WebServicesManager extends AbstractApplicationComponent {

    /**
     * Derived from this class. Used both by the builder and by getInstance, so the lookup finds
     * the component that the builder registered.
     */
    private static final ApplicationComponentID COMPONENT_ID =
            ApplicationComponentID.createWithApplicationComponentClass(WebServicesManager.class);

    /**
     * Applied to every info request. If no response arrives within 5 s, the blocking send throws a
     * timeout IOException, and the async future completes exceptionally instead.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(5);


    /**
     * Looks up the component registered under COMPONENT_ID and casts it; the result is whatever
     * the Application holds for that ID.
     */
    public static synchronized WebServicesManager getInstance() {
        return (WebServicesManager) Application.getApplicationComponent(COMPONENT_ID);
    }

    /**
     * Registers the constructor reference as the factory for this component under COMPONENT_ID.
     */
    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(
                COMPONENT_ID,
                true,
                WebServicesManager::new);
    }

    /**
     * Created on the first call to forwardingServlet(); other code reaches it through that method
     * so it is never seen as null.
     */
    private @Nullable("Lazy initialized") WebServicesRequestForwardingServlet forwardingServlet;

    /**
     * The SOAP web services of the server (providers of {@link WebService}) by the name of their realm.
     */
    private final Map<String, WebService> webServicesByRealm = new ConcurrentHashMap<>();


    @Override
    protected void executeStart() {
        // Every provider found through this class's loader is stored under its realm's name. If
        // two providers share a realm name, the one iterated later replaces the earlier.
        ServiceLoader.load(WebService.class, getClass().getClassLoader()).forEach(service -> webServicesByRealm.put(service.getRealm().getName(), service));
    }

    /**
     * The SOAP web service of the realm, or null if there is none.
     */
    public @Nullable WebService getWebService(@NotNull String realm) {
        // Returns null before executeStart has loaded providers, or when no provider has this
        // realm name.
        return webServicesByRealm.get(realm);
    }

    /**
     * Neither stop phase has any work; the loaded services and the servlet are left untouched.
     */
    @Override
    protected void executePrepareStop() throws Exception {}

    @Override
    protected void executeStop() throws Exception {}

    /**
     * Requests info about a web service from its URL and blocks until the response has been received and parsed.
     *
     * @param baseUrl information endpoint url of the web service without query parameters e.g.
     *                http://localhost:9090/information
     * @return web service info
     */
    public @Nullable WebServiceInfo requestWebServiceInfo(@NotNull String baseUrl) throws IOException {
        // The handler blocks on send and then parses the body. IO and interrupt failures from send
        // are wrapped into an IOException that names the URL. A non-200 status or bad JSON arrives
        // as IllegalStateException, and a mapping conflict as IllegalArgumentException; neither is
        // caught on the way out.
        return sendWebServiceInfoRequest(
                (client, request) -> parseWebServiceInfo(baseUrl, client.send(request, HttpResponse.BodyHandlers.ofInputStream())),
                IOException::new,
                baseUrl);
    }

    /**
     * Both callbacks ignore their input. Failures in the async stages are still logged by
     * requestWebServiceInfoAsync.
     */
    public void asyncUpdateWebService(@NotNull WebServiceConfig webServiceConfig) {
        updateWebService(webServiceConfig, webServiceInfo -> {}, throwable -> {});
    }

    /**
     * onSuccess runs only after the config writes and the servlet sync. The whole success lambda
     * runs inside the future's thenApply stage, so an exception from validation, the database
     * writes or the sync reaches onError.
     */
    void updateWebService(
            @NotNull WebServiceConfig webServiceConfig,
            @NotNull Consumer<WebServiceInfo> onSuccess,
            @NotNull Consumer<Throwable> onError) {

        // The info URL is computed under read access because the type and port are read from the
        // system database config.
        String infoUrl = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> webServiceConfig.type().fullWebServiceInfoUrl(webServiceConfig.port()));
        requestWebServiceInfoAsync(infoUrl, webServiceInfo -> {

            // validate mappings and update web service config in system database
            validateMappings(webServiceInfo);
            // Stores the reported installation ID and collects both mapping lists into ILists on
            // the config, all inside one write-access block.
            SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
                webServiceConfig.installationId(webServiceInfo.installationId);
                webServiceConfig.httpMappings(webServiceInfo.httpMappings.stream().collect(IList.collector()));
                webServiceConfig.webSocketMappings(webServiceInfo.webSocketMappings.stream().collect(IList.collector()));
            });

            // registering HTTP and web socket mappings
            forwardingServlet().syncWebServicesConfig();
            onSuccess.accept(webServiceInfo);

        }, onError);
    }

    /**
     * Find a web service configuration with the specified installation ID.
     *
     * @param installationId installation ID string identifying the web service
     * @return the configuration of the specified web service, if it exists
     */
    public @NotNull Optional<WebServiceConfig> findWebServiceConfig(@NotNull String installationId) {
        // Returns the first configured web service whose installation ID equals the argument, or
        // an empty Optional if none matches.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ServerConfig.getInstance().getWebServicesConfig()
                .webServiceConfigs()
                .filter(webServiceConfig -> webServiceConfig.installationId().equals(installationId))
                .firstAsOptional());
    }

    /**
     * Creates the servlet on the first call; later calls return that same instance.
     */
    public @NotNull WebServicesRequestForwardingServlet forwardingServlet() {
        if (forwardingServlet == null) {
            forwardingServlet = new WebServicesRequestForwardingServlet();
        }
        return forwardingServlet;
    }

    /**
     * Asynchronously requests info about a web service from a given URL (without blocking the calling thread). Once the
     * request succeeds or fails, the caller is notified via the provided callbacks.
     *
     * @param baseUrl information endpoint url of the web service without query parameters e.g.
     *                http://localhost:9090/information
     */
    private void requestWebServiceInfoAsync(
            @NotNull String baseUrl,
            @NotNull Consumer<WebServiceInfo> onSuccess,
            @NotNull Consumer<Throwable> onError) {

        // The handler starts the request and returns null at once, so sendWebServiceInfoRequest
        // returns null here. The parsed info reaches the caller only through the callbacks.
        sendWebServiceInfoRequest(
                (client, request) -> {
                    // Once the response arrives, it is parsed and passed to onSuccess. Any
                    // exception here, including one thrown by onSuccess, skips to the
                    // exceptionally stage.
                    client.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream())
                            .thenApply(response -> {
                                onSuccess.accept(parseWebServiceInfo(baseUrl, response));
                                return response;
                            })
                            .exceptionally(throwable -> {
                                // Stages report failures wrapped in CompletionException.
                                // Unwrapping means the log and onError see the real cause, for
                                // example a timeout or the IllegalStateException from parsing.
                                if (throwable instanceof CompletionException) {
                                    throwable = throwable.getCause();
                                }

                                Logger.warning((Data) Text.valueOf(String.format("Failed to request web service info from '%s'.", baseUrl)), throwable);
                                onError.accept(throwable);
                                // The value of the returned chain is never read, so null only ends
                                // the stage.
                                return null;
                            });
                    return null;
                },
                IllegalStateException::new,
                baseUrl
        );
    }

    /**
     * Each call builds a new HttpClient and a GET request with the 5 s timeout. Checked IO and
     * interrupt failures from the handler are turned into E by exceptionProvider. E is IOException
     * on the blocking path and IllegalStateException on the async path. URI.create throws an
     * unchecked exception for a malformed URL, which passes through uncaught.
     */
    private <E extends Exception> @Nullable WebServiceInfo sendWebServiceInfoRequest(
            @NotNull ClientRequestHandler<WebServiceInfo> requestHandler,
            @NotNull BiFunction<String, Throwable, E> exceptionProvider,
            @NotNull String baseUrl) throws E {

        try {
            HttpClient client = HttpClient.newBuilder().build();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(baseUrl))
                    .timeout(REQUEST_TIMEOUT)
                    .GET()
                    .build();
            Logger.debug((Data) Text.valueOf(String.format("Requesting web service info from '%s'...", baseUrl)));

            return requestHandler.handle(client, request);

        } catch (IOException | InterruptedException ex) {
            throw exceptionProvider.apply(String.format("Failed to request web service info from '%s'.", baseUrl), ex);
        }
    }

    private @NotNull WebServiceInfo parseWebServiceInfo(@NotNull String baseUrl, @NotNull HttpResponse<InputStream> response) {
        // Only status 200 is accepted. For example, a 404 reply yields an IllegalStateException
        // whose message names the URL and 404.
        if (response.statusCode() == HttpURLConnection.HTTP_OK) {
            try {
                // A new mapper is built on each call. With this feature disabled, Jackson does not
                // force accessibility on members that are already public.
                ObjectMapper mapper = new ObjectMapper().disable(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS);
                WebServiceInfo webServiceInfo = mapper.
                        readValue(response.body(), WebServiceInfo.class);

                Logger.info((Data) Text.valueOf(String.format("Web service info for installation ID '%s' retrieved.", webServiceInfo.installationId)));

                // Validate URL mappings
                validateMappings(webServiceInfo);

                return webServiceInfo;
            } catch (IOException ex) {
                // JSON failures become unchecked, so the blocking caller sees them outside its
                // declared IOException.
                throw new IllegalStateException(String.format("Failed to parse JSON body of web service info response from '%s'.", baseUrl), ex);
            }
        } else {
            throw new IllegalStateException(String.format(
                    "Failed to request web service info from '%s'. Server returned with unexpected status code %d.",
                    baseUrl, response.statusCode()));
        }
    }

    private void validateMappings(@NotNull WebServiceInfo newWebServiceInfo) {
        // Validate URL mappings against other web services and registered servers
        IList<WebServiceConfig> webServicesConfig = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ServerConfig.getInstance().getWebServicesConfig()
                .webServiceConfigs());
        // The Jetty server's current mappings are read at call time, so the check reflects the
        // registrations present at that moment.
        ISet<String> httpMappings = JettyServerManager.getInstance().httpServerMappings();
        ISet<String> webSocketMappings = JettyServerManager.getInstance().webSocketMappings();

        Set<String> intersectionHttpMapping = findConflictingMappings(newWebServiceInfo,
                webServicesConfig, httpMappings, webSocketMappings, false);
        Set<String> intersectionWebSocketMapping = findConflictingMappings(newWebServiceInfo,
                webServicesConfig, httpMappings, webSocketMappings, true);

        if (!intersectionHttpMapping.isEmpty() || !intersectionWebSocketMapping.isEmpty()) {
            // Yields null for an empty set so that section is filtered out. For example, if the
            // only conflict is HTTP {"/a"}, the message has two lines: the header and the HTTP
            // line listing /a.
            BiFunction<String, Set<String>, String> createMessageSection = (mappingType, mappings) ->
                    mappings.isEmpty() ? null : String.format(" - The following %s mappings are already used by a different web service: %s",
                            mappingType, String.join(", ", mappings));

            String msg = Stream.of(
                    String.format("Failed to validate mappings of web service with installation ID '%s':", newWebServiceInfo.installationId),
                    createMessageSection.apply("HTTP", intersectionHttpMapping),
                    createMessageSection.apply("web socket", intersectionWebSocketMapping))
                    .filter(Objects::nonNull)
                    .collect(Collectors.joining("\n"));

            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Finds mappings which belong to '{@code newWebServiceInfo}' and are already being used by another web service.
     *
     * @param webServicesConfig web services from configuration
     * @param httpMappings HTTP mappings of registered servers
     * @param webSocketMappings web socket mappings of registered servers
     *
     * @return all mappings of '{@code newWebServiceInfo}' which are already in use
     */
    private @NotNull Set<String> findConflictingMappings(
            @NotNull WebServiceInfo newWebServiceInfo,
            @NotNull IList<WebServiceConfig> webServicesConfig,
            @NotNull ISet<String> httpMappings,
            @NotNull ISet<String> webSocketMappings,
            boolean areWebSocketMappings) {

        // Mappings of web services with the same installation ID are not treated as conflicts
        Set<String> existingMappings = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> webServicesConfig.filter(webServiceConfig ->
                        !webServiceConfig.installationId().equals(newWebServiceInfo.installationId))
                .flatMap(webServiceConfig -> areWebSocketMappings ? webServiceConfig.webSocketMappings() : webServiceConfig.httpMappings())
                .collect(Collectors.toSet()));

        // Server mappings of the same kind are added to the pool whatever the installation ID.
        if (areWebSocketMappings) {
            webSocketMappings.forEach(existingMappings::add);
        } else {
            httpMappings.forEach(existingMappings::add);
        }

        List<String> newMappings = areWebSocketMappings ? newWebServiceInfo.webSocketMappings : newWebServiceInfo.httpMappings;
        // Copies the new mappings into a set, then keeps only the ones already used elsewhere. For
        // example, new ["/a","/b","/a"] against existing {"/b","/c"} gives {"/b"}; duplicates in
        // the new list collapse.
        Set<String> intersectionMapping = new HashSet<>(newMappings);
        intersectionMapping.retainAll(existingMappings);

        return intersectionMapping;
    }

    /**
     * Lets the blocking and async paths plug their send logic into sendWebServiceInfoRequest,
     * which catches the two checked exceptions declared here.
     */
    private interface ClientRequestHandler<T> {
        @Nullable T handle(@NotNull HttpClient client, @NotNull HttpRequest request) throws IOException, InterruptedException;
    }
}
