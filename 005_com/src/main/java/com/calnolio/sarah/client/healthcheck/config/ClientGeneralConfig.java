/*
 * Holds the general client health-check settings: a config-panel flag, the trust-store location
 * and password, and a computer name. initByLNElement overlays them from the "General" child of a
 * parent element, and getLNElement writes them back under the same attribute names. Only the
 * computer name takes part in the map exchange: getProperties exposes it alone and reconcileWith
 * updates only it. The other three settings therefore change only through the element.
 */
package com.calnolio.sarah.client.healthcheck.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientGeneralConfig implements ClientHealthCheckSubConfig {
    /**
     * Shared by getLNElement and initByLNElement so the written element is found again on reading.
     */
    private static final String GENERAL_ELEMENT_NAME = "General";


    //====================================================
    //==================== CONFIG PANEL ACTIVE MODE ======
    //====================================================
    private Boolean configPanelActive = false;

    //====================================================
    //==================== TLS PROPERTIES ================
    //====================================================
    private String trustStoreLocation = "";
    private String trustStorePassword = "";
    private String computerName = "";


    //======================================
    //Default constructor with default values
    ClientGeneralConfig(){}


    //======================================
    //Constructor with values from ln element
    ClientGeneralConfig(LNElement dpElement){
        // Expects the parent that holds a "General" child; a null parent keeps the defaults.
        initByLNElement(dpElement);
    }


    //========================================
    //     Individual Property Accessors
    //========================================
    public Boolean getConfigPanelActive() {
        return configPanelActive;
    }

    public String getTrustStoreLocation() {
        return trustStoreLocation;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public String getComputerName() {
        return computerName;
    }



    //========================================
    //                   METHODS
    //========================================
    @Override
    public Map<String, Object> getProperties() {
        // Only the computer name is exposed; the panel flag and trust-store values stay out of the
        // map.
        final HashMap<String, Object> props = new HashMap<>();

        props.put("computerName", computerName);

        return props;
    }

    @Override
    public Map<String, Object> reconcileWith(Map<String, Object> properties) {
        final HashMap<String, Object> changesMap = new HashMap<>();

        //Computer Name
        Optional.ofNullable(properties.get("computerName"))
                .ifPresent(newVal -> {
                    // The computer name is never null here: it starts as a string and is replaced
                    // only by non-null values, so calling equals on it cannot throw.
                    if (!(this.computerName.equals(newVal))){
                        try{
                            // A non-String value such as an Integer 5 is unequal, so the cast
                            // throws; the exception is logged, and neither the field nor the
                            // change map is updated.
                            this.computerName = (String) newVal;
                            changesMap.put("computerName", computerName);
                        } catch (ClassCastException e) {
                            Logger.fatal(Text.safeValueOf("Unable to persist change to Computer Name:"), e);
                        }
                    }
                });

        return changesMap;
    }


    //========================================
    //                ACCESSORS
    //========================================
    @NotNull
    public LNElement getLNElement() {
        final LNElement generalElem = new LNElement(GENERAL_ELEMENT_NAME);

        // Attributes are written only when the flag is non-null; it starts false and
        // Boolean.valueOf never yields null, so with the shown code all four are always written.
        Optional.ofNullable(configPanelActive).ifPresent( (cp) -> {
            generalElem.setAttribute("configPanelActive", cp.toString());
            // Attribute names spell "truststore" with a lower-case s, matching the reads in
            // initByLNElement.
            generalElem.setAttribute("truststoreLocation", trustStoreLocation);
            generalElem.setAttribute("truststorePassword", trustStorePassword);
            generalElem.setAttribute("computerName", computerName);
        } );

        return generalElem;
    }

    public void initByLNElement(@Nullable LNElement parentElement) {
        if (parentElement == null) return;

        Optional.ofNullable(parentElement.getChild(GENERAL_ELEMENT_NAME))
                .ifPresent( (generalElem) -> {
                    Optional.ofNullable(generalElem.getValue("configPanelActive"))
                            .ifPresent( (cp) -> this.configPanelActive = Boolean.valueOf(cp) );
                    Optional.ofNullable(generalElem.getValue("truststoreLocation"))
                            .ifPresent( (trustStoreLoc) -> this.trustStoreLocation = trustStoreLoc );
                    Optional.ofNullable(generalElem.getValue("truststorePassword"))
                            .ifPresent( (trustStorePass) -> this.trustStorePassword = trustStorePass );
                    Optional.ofNullable(generalElem.getValue("computerName"))
                            .ifPresent( (compName) -> this.computerName = compName );
                } );
    }

}
