/*
 * Gathers a client health check's configuration into one tree: a general section, a
 * data-processing section and a map of plugin configs. initByLNElement rebuilds all three from a
 * parent element, reading plugins from its "Plugins" child. getLNElement writes them back as
 * General, DataProcessing and Plugins children. The map returned by getPluginConfigs is the live
 * one, so entries added there are written by the next getLNElement.
 */
package com.calnolio.sarah.client.healthcheck.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ClientHealthCheckConfig {

    public static final String LN_ELEMENT_NAME = "HealthCheckConfig";

    /**
     * initByLNElement replaces this object rather than updating it, so references taken from an
     * earlier getter call no longer reflect the tree afterwards.
     */
    private ClientGeneralConfig generalConfig = new ClientGeneralConfig();

    //=====================================
    //========== HEALTH CHECK PLUGINS =================
    //=====================================
    private HashMap<String, ClientHealthCheckPluginConfig> pluginConfigs;

    //=====================================
    //========== DATA PROCESSING ================
    //=====================================
    private ClientDataProcessingConfig dataProcessingConfig = new ClientDataProcessingConfig();


    //=====================================
    //=============  CONSTRUCTOR ================
    //=====================================

    //======================================
    //Default constructor with default values
    public ClientHealthCheckConfig(){
        // The map key is the plugin element's name, which is also the plugin's type.
        pluginConfigs = new HashMap<>();
    }




    //========================================
    //                ACCESSORS
    //========================================
    @NotNull
    public LNElement getLNElement() {
        final LNElement hcConfigElem = new LNElement(LN_ELEMENT_NAME);

        hcConfigElem.addChild(generalConfig.getLNElement());
        hcConfigElem.addChild(dataProcessingConfig.getLNElement());

        final LNElement pluginsElem = new LNElement("Plugins");
        // HashMap iteration fixes no order, so plugin children are written in no particular
        // sequence.
        pluginConfigs.forEach(
                (id, pluginConfig) -> pluginsElem.addChild(pluginConfig.getLNElement()));
        hcConfigElem.addChild(pluginsElem);

        return hcConfigElem;
    }

    public Map<String, ClientHealthCheckPluginConfig> getPluginConfigs(){
        return pluginConfigs;
    }

    public ClientDataProcessingConfig getClientDataProcessingConfig(){
        return dataProcessingConfig;
    }

    public ClientGeneralConfig getClientGeneralConfig() {
        return generalConfig;
    }

    public void initByLNElement(LNElement parentElement) {
        // A null parent still yields fresh default sub-configs, because their constructors ignore
        // null, and an empty plugin map.
        generalConfig = new ClientGeneralConfig(parentElement);
        dataProcessingConfig = new ClientDataProcessingConfig(parentElement);
        pluginConfigs = new HashMap<>();
        Optional.ofNullable(parentElement).ifPresent( (parentElem) -> Optional.ofNullable(
                parentElem.getChild("Plugins")).ifPresent(
                (pluginsElement) -> pluginsElement.getChildren().forEach( (pluginElement) -> {
                    ClientHealthCheckPluginConfig pluginConfig = new ClientHealthCheckPluginConfig();
                    pluginConfig.initByLNElement(pluginElement);
                    // Keyed by element name, so if two plugin elements share a name, only the
                    // later one is kept.
                    pluginConfigs.put(pluginElement.getName(), pluginConfig);
                } )) );
    }


}
