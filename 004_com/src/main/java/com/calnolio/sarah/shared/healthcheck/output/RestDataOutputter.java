/*
 * Sends health-check data to a remote destination over REST. Each dataset becomes a JSON array of
 * objects, and each object pairs a serialized header with a "data" field. outputJsonData sends one
 * such object at once. outputFilesData gives each file entry its own numbered header and sends the
 * array in batches. Both paths end in sendPayload, which uses the authorization header built in
 * the constructor.
 */
package com.calnolio.sarah.shared.healthcheck.output;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.model.dto.FileOffset;
import com.calnolio.healthcheck.output.AbstractDataOutputter;
import com.calnolio.healthcheck.rest.HealthCheckRestTransmitter;
import com.calnolio.healthcheck.service.HealthCheckHeaderGenerator;
import com.calnolio.lisa.util.SoftwareVersion;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.Base64;

public class RestDataOutputter extends AbstractDataOutputter
{

    private static final String snapshotName = "healthCheckSnapshot";
    private final String authHeader;
    private final int batchSize;
    private final ObjectMapper objectMapper;

    private final HealthCheckRestTransmitter transmitter;
    private final long senderId;

    public RestDataOutputter(SoftwareVersion sarahSoftwareVersion, long senderId, int healthCheckRestBatchSize,
            String outputDestinationUrl, HealthCheckRestTransmitter transmitter)
    {
        super(outputDestinationUrl);

        // For software version 5.2.1 the app name is "healthCheckSnapshot-5.2.1", so the header
        // becomes "Basic " plus Base64.encode of "healthCheckSnapshot:healthCheckSnapshot-5.2.1".
        String appName = String.format("%s-%d.%d.%d", snapshotName, sarahSoftwareVersion.getMajorVersion(),
                sarahSoftwareVersion.getMinorVersion(), sarahSoftwareVersion.getServiceRelease());
        authHeader = "Basic " + Base64.encode(String.format("%s:%s", snapshotName, appName));
        batchSize = healthCheckRestBatchSize;

        objectMapper = new ObjectMapper();

        this.transmitter = transmitter;
        this.senderId = senderId;
    }

    @Override public HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType getOutputType()
    {
        return HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.REMOTE;
    }

    @Override protected void outputJsonData(String export_type, HealthCheckHeaderGenerator headerGenerator, JsonNode jsonData)
    {
        ArrayNode jsonsArrayNode = objectMapper.createArrayNode();
        // Jackson turns the header generator into a tree, and the cast needs that tree to be a
        // JSON object. The whole dataset goes out as an array of one element, whatever batchSize
        // is.
        ObjectNode fileOffsetJson = (ObjectNode) objectMapper.valueToTree(headerGenerator);
        fileOffsetJson.set("data", jsonData);
        jsonsArrayNode.add(fileOffsetJson);

        sendPayload(export_type, jsonsArrayNode);
    }

    @Override protected void outputFilesData(String export_type, HealthCheckHeaderGenerator headerGenerator, FileOffset[] fos)
    {
        // The counter starts at 1 and keeps counting across all FileOffsets, so every entry sent
        // in one call gets a distinct header number.
        long messageCount = 1;
        ArrayNode jsonsArrayNode = objectMapper.createArrayNode();
        for (FileOffset fileOffset : fos)
        {
            try
            {
                for (JsonNode fo : fileOffset.getFileData())
                {

                    HealthCheckHeaderGenerator messageHeaderGenerator = headerGenerator.createHealthCheckHeader(messageCount);
                    messageCount++;
                    ObjectNode fileOffsetJson = (ObjectNode) objectMapper.valueToTree(messageHeaderGenerator);
                    fileOffsetJson.set("data", fo);
                    jsonsArrayNode.add(fileOffsetJson);
                }

                // The size check runs only after a whole FileOffset has been added, so a payload
                // can hold more than batchSize entries. With batchSize 4 and offsets of 3 and 2
                // entries, nothing is sent after the first offset, then one payload of 5 after the
                // second.
                if (jsonsArrayNode.size() >= batchSize)
                {
                    sendPayload(export_type, jsonsArrayNode);
                    jsonsArrayNode = objectMapper.createArrayNode();
                }
            }
            catch (Exception e)
            {
                // A failure inside one FileOffset is logged and the loop goes on with the next
                // one; entries already added to the array stay in it.
                Logger.fatal(Text.safeValueOf(String.format("Error sending %s HealthCheck message", export_type)), e);
            }
        }

        // A non-empty remainder below batchSize is sent. In the trace above the array is empty
        // after the loop, so nothing more goes out.
        if (jsonsArrayNode.size() == 0 || jsonsArrayNode.size() == batchSize)
        {
            return;
        }

        sendPayload(export_type, jsonsArrayNode);
    }

    private void sendPayload(String exportType, ArrayNode payload)
    {
        // The destination comes from the superclass, set through the constructor's
        // outputDestinationUrl.
        transmitter.sendRequest(senderId, getOutputDestination(), authHeader, exportType, payload);
    }
}
