/*
 * Builds a JSON snapshot of the server's runtime counters each time getCalnoLioStats is called. It
 * reads per-IMDB transaction and exception counts, the recorded exception incidents, per-session
 * request and data-model-generator counts, the session count, restore durations and JDBC driver
 * attempts. Each part goes under its own key in one ObjectNode. Incident messages go through
 * maskEmailAddresses first, so the account part of any e-mail address in them is starred out
 * before the stats leave the server. Nothing is cached, so every call reads the current values
 * from the singletons.
 */
package com.calnolio.sarah.server.healthcheck.plugins;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.plugins.AbstractDynamicSystemStatsHealthCheckPlugin;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.sarah.server.model.xml.MasterXMLSequence;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.CalnoLioClientSessionHandler;
import com.calnolio.sarah.server.session.SessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;

import ln.base_data.text.Identifier;
import ln.base_util.exception.ExceptionIncidentRecorder;

import org.jetbrains.annotations.NotNull;

/**
 * Plugin that serializes the CalnoLio statistics.
 */
public class DynamicSystemStatsHealthCheckPlugin extends AbstractDynamicSystemStatsHealthCheckPlugin implements ServerHealthCheckPlugin {

    // Matches e-mail addresses, capturing the account and domain parts
    private static final Pattern emailPattern = Pattern.compile(
            "\\b(?<account>[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*)@(?<domain>(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?)\\b"
    );

    /**
     * The type name "DynamicSystemStats", fixed in the constructor.
     */
    private final String type;

    public DynamicSystemStatsHealthCheckPlugin() {
        this.type = "DynamicSystemStats";
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public JsonNode getCalnoLioStats() {
        ObjectNode stats = jsonNodeFactory.objectNode();

        // Both maps are keyed by the converted IMDB name. ObjectNode.put replaces an existing key,
        // so two IMDBs whose names convert to the same string leave only the last one's counts.
        ObjectNode transactionCounts = jsonNodeFactory.objectNode();
        ObjectNode exceptionCounts = jsonNodeFactory.objectNode();
        IMDBManager.instance().getAllBaseIMDBs(true).forEach(imdb -> {
            // The IMDB name is passed through Identifier.TYPE.convert, and the result's toString
            // becomes the JSON key instead of the raw name.
            String imdbName = ((Identifier) Identifier.TYPE.convert(imdb.getName())).toString();
            transactionCounts.put(imdbName, imdb.getTransactionCount());
            exceptionCounts.put(imdbName, imdb.getExceptionCount());
        });
        stats.putPOJO("transactionCount", transactionCounts);
        stats.putPOJO("exceptionCount", exceptionCounts);

        // The collector folds the incidents into one ArrayNode in stream order. Each incident
        // becomes an object with klass, the masked message and the timestamp in whole epoch
        // seconds, with sub-second precision dropped.
        ArrayNode exceptionIncidentNodes = ExceptionIncidentRecorder.getInstance().getExceptionIncidents()
                .stream()
                .collect(Collector.of(
                        jsonNodeFactory::arrayNode,
                        (incidentNodes, exceptionIncident) -> {
                            ObjectNode exceptionIncidentNode = jsonNodeFactory.objectNode();
                            exceptionIncidentNode.put("klass", exceptionIncident.getKlass());
                            // The message is masked before it is stored, so the stats never hold
                            // an unmasked e-mail account part from an incident message.
                            exceptionIncidentNode.put("message", maskEmailAddresses(exceptionIncident.getMessage()));
                            exceptionIncidentNode.put("timestamp", exceptionIncident.getTimestamp().getEpochSecond());
                            incidentNodes.add(exceptionIncidentNode);
                        },
                        (arrayA, arrayB) -> arrayA
                ));
        stats.putPOJO("runtimeExceptions", exceptionIncidentNodes);

        ObjectNode requestsCounts = jsonNodeFactory.objectNode();
        // Both this map and requestsCounts are keyed by session ID, so the same ID appears in
        // both. Each requestsCount entry holds a servlet call count and a data-model request
        // count.
        ObjectNode dataModelGeneratorCounts = jsonNodeFactory.objectNode();
        // Only CalnoLioClientSession instances pass this filter, which makes the cast below hold
        // for every session.
        SessionManager.instance()
                .getSessions(session -> session instanceof CalnoLioClientSession)
                .forEach(session -> {
                    String sessionID = session.getSessionID();
                    CalnoLioClientSessionHandler clientSessionHandler = ((CalnoLioClientSession) session).getSessionHandler();
                    ObjectNode sessionRequestsCount = jsonNodeFactory.objectNode();
                    sessionRequestsCount.put("servlet", clientSessionHandler.getServletManager().getServletCallCount());
                    sessionRequestsCount.put("dataModel", clientSessionHandler.getDataModelGeneratorManager().getRequestCount());
                    requestsCounts.putPOJO(sessionID, sessionRequestsCount);

                    dataModelGeneratorCounts.put(sessionID, clientSessionHandler.getDataModelGeneratorManager().getDataModelGeneratorsCount());
                });
        stats.putPOJO("requestsCount", requestsCounts);
        stats.putPOJO("dataModelGenerators", dataModelGeneratorCounts);

        // The overall count comes from SessionManager itself, not from the filtered sessions
        // above, so it may include sessions that are not CalnoLioClientSession.
        stats.putPOJO("sessionCount", SessionManager.instance().getSessionCount());

        // putPOJO stores the returned object as is, and Jackson converts it only when the tree is
        // serialized.
        stats.putPOJO("restoreModelDurationMap", MasterXMLSequence.getRestoreDurations());

        stats.putPOJO("jdbcDriversMap", JDBCConnectionFactory.getJdbcDriverAttemptsMap());

        return stats;
    }

    /**
     * Check the given {@link String text} and replace the account part of e-mail addresses with
     * asterisks(*), keeping the domain.
     *
     * @param text The {@link String text} where the e-mail address(es) might be found.
     * @return The given {@link String text} with the account parts replaced with asterisks(*).
     */
    @NotNull
    private static String maskEmailAddresses(@NotNull final String text) {
        String result = text;
        final Matcher matcher = emailPattern.matcher(text);

        while (matcher.find()) {
            result = result.replace(matcher.group(0), "***@" + matcher.group("domain"));
        }

        return result;
    }
}
