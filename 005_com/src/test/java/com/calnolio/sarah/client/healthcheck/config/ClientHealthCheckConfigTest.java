/*
 * Tests the client's health-check settings. A full ClientHealthCheckConfig, plugin included, is
 * written to an LNElement and read into a new instance. Invalid stored data-processing values fall
 * back to the defaults, while zero as a timeout is kept. reconcileWith returns only the entries
 * whose value differs, with strings converted to the field's type.
 */
package com.calnolio.sarah.client.healthcheck.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType;
import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType;

import java.util.Map;

import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * The client's health-check settings are kept in its config file and changed from the settings panel.
 */
class ClientHealthCheckConfigTest {

    @Test
    void settingsAndPluginsSurviveTheConfigElement() {
        ClientHealthCheckConfig written = new ClientHealthCheckConfig();
        written.getClientDataProcessingConfig().setOutputType(OutputType.LOCAL);
        // The computer name is set through reconcileWith, the same path the settings panel's
        // values take.
        written.getClientGeneralConfig().reconcileWith(Map.of("computerName", "pc7"));
        ClientHealthCheckPluginConfig plugin = new ClientHealthCheckPluginConfig();
        plugin.setType("cpu");
        plugin.setEnabled(true);
        plugin.setIntervalType(IntervalType.MINUTES);
        plugin.setCheckInterval(5L);
        // The plugin is stored under its type, which is also the key looked up after reading.
        written.getPluginConfigs().put("cpu", plugin);

        // Nested in a parent and found by LN_ELEMENT_NAME, as inside a config file.
        LNElement parent = new LNElement("Config");
        parent.addChild(written.getLNElement());
        ClientHealthCheckConfig read = new ClientHealthCheckConfig();
        read.initByLNElement(parent.getChild(ClientHealthCheckConfig.LN_ELEMENT_NAME));

        assertEquals(OutputType.LOCAL, read.getClientDataProcessingConfig().getOutputType());
        assertEquals("pc7", read.getClientGeneralConfig().getComputerName());
        ClientHealthCheckPluginConfig readPlugin = read.getPluginConfigs().get("cpu");
        assertTrue(readPlugin.isEnabled());
        assertEquals(IntervalType.MINUTES, readPlugin.getIntervalType());
        assertEquals(5L, readPlugin.getCheckInterval());
    }

    @Test
    void invalidStoredDataProcessingValuesKeepTheDefaults() {
        // Output type is an unknown name, the timeout is negative and the batch size is zero; none
        // of the three is accepted.
        LNElement parent = new LNElement("HealthCheckConfig");
        LNElement dp = new LNElement("DataProcessing");
        dp.setAttribute("OutputType", "bogus");
        dp.setAttribute("remotePublishTimeout", "-1");
        dp.setAttribute("remoteBatchSize", "0");
        parent.addChild(dp);

        ClientDataProcessingConfig config = new ClientDataProcessingConfig(parent);
        // The defaults stay: LOCAL, 10,000 ms and 100.
        assertEquals(OutputType.LOCAL, config.getOutputType());
        assertEquals(10_000L, config.getRemotePublishTimeout());
        assertEquals(100, config.getRemoteBatchSize());

        // A timeout of zero is accepted, while a batch size of "x" cannot be parsed and leaves 100
        // in place on the same instance.
        dp.setAttribute("remotePublishTimeout", "0");
        dp.setAttribute("remoteBatchSize", "x");
        config.initByLNElement(parent);
        assertEquals(0L, config.getRemotePublishTimeout());
        assertEquals(100, config.getRemoteBatchSize());
    }

    @Test
    void reconcilingReportsOnlyTheValuesThatChanged() {
        ClientDataProcessingConfig config = new ClientDataProcessingConfig();
        // Reconciling with the config's own properties changes nothing, so the result is empty.
        assertTrue(config.reconcileWith(config.getProperties()).isEmpty());

        // remoteDestination is passed at its current value and is missing from the expected
        // result. The string "250" is reported, and stored, as the int 250.
        Map<String, Object> changes = config.reconcileWith(Map.of("remoteBatchSize", "250",
            "remoteDestination", config.getRemoteDestination(), "OutputType", OutputType.LOCAL));
        assertEquals(Map.of("remoteBatchSize", 250, "OutputType", OutputType.LOCAL), changes);
        assertEquals(250, config.getRemoteBatchSize());
    }
}
