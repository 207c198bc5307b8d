/*
 * Holds the settings of one health-check plugin: display name, type, description, enabled flag,
 * interval type and check interval. The type doubles as the name of the plugin's element:
 * initByLNElement reads it from the element name, and getLNElement names the element it builds
 * after it. The element methods neither read nor write the display name or description; these two
 * travel only through the setters and getProperties. reconcileWith updates just the enabled flag
 * and the two interval fields and returns those that changed.
 */
package com.calnolio.sarah.client.healthcheck.config;

import com.calnolio.healthcheck.model.HealthCheckKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientHealthCheckPluginConfig implements ClientHealthCheckSubConfig {

    //===================================================
    //============         DISPLAY NAME         =========
    //===================================================
    private Data displayName;


    //===================================================
    //============            TYPE              =========
    //===================================================
    private String type = "";


    //===================================================
    //============         DESCRIPTION          =========
    //===================================================
    private Data description;


    //===================================================
    //============          ENABLED             =========
    //===================================================
    private Boolean enabled = false;


    //===================================================
    //============        INTERVAL TYPE         =========
    //===================================================
    //Default interval type
    private HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType
        = HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType.HOURS;


    //===================================================
    //============         CHECK INTERVAL       =========
    //===================================================
    private Long checkInterval = 0L;


    /**
     * Null until setDisplayName is called, since no constructor or initByLNElement assigns it.
     */
    public Data getDisplayName(){
        return displayName;
    }

    public void setDisplayName(
            @NotNull Data displayName){
        this.displayName = displayName;
    }

    public String getType(){
        return type;
    }

    public void setType(
            @NotNull String type){
        this.type = type;
    }

    /**
     * Also null until setDescription is called.
     */
    public Data getDescription(){
        return description;
    }

    public void setDescription(@NotNull Data description){
        this.description = description;
    }

    public Boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(
            @NotNull Boolean enabled){
        this.enabled = enabled;
    }

    public HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType getIntervalType(){
        return intervalType;
    }

    public void setIntervalType(
            @NotNull HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType){
        this.intervalType = intervalType;
    }

    /**
     * Starts at 0 and has no range check in any shown setter or parser.
     */
    public Long getCheckInterval(){
        return checkInterval;
    }

    public void setCheckInterval(
            @NotNull Long checkInterval){
        this.checkInterval = checkInterval;
    }


    //============================================
    //                    METHODS
    //============================================

    @Override
    public Map<String, Object> getProperties() {
        // The flag's key is "isEnabled", the same name used by reconcileWith and by the element
        // attribute.
        final Map<String, Object> map = new HashMap<>();

        map.put("displayName", displayName);
        map.put("type", type);
        map.put("description", description);
        map.put("isEnabled", enabled);
        map.put("intervalType", intervalType);
        map.put("checkInterval", checkInterval);

        return map;
    }

    @Override
    public Map<String, Object> reconcileWith(Map<String, Object> properties) {
        // Only changed entries land here; displayName, type and description keys in the input are
        // ignored.
        final HashMap<String, Object> changesMap = new HashMap<>();

        //Is Enabled
        Optional.ofNullable(properties.get("isEnabled")).ifPresent(newVal -> {
            // A Boolean equal to the current flag counts as unchanged, so sending the same value
            // twice reports it only the first time.
            if (!(Objects.equals(newVal, this.enabled))){
                this.enabled = (Boolean) newVal;
                changesMap.put("isEnabled", enabled);
            }
        });

        //Check Interval
        Optional.ofNullable(properties.get("checkInterval")).ifPresent(newVal -> {
            // Only a Long of the same number counts as unchanged; a different Long, e.g. 30L
            // against the starting 0L, is stored and reported.
            if (!(Objects.equals(newVal, this.checkInterval))){
                this.checkInterval = (Long) newVal;
                changesMap.put("checkInterval", checkInterval);
            }
        });

        //Interval Type
        Optional.ofNullable(properties.get("intervalType")).ifPresent(newVal -> {
            // The new interval type is stored and reported only when it differs from the current
            // enum constant.
            if (!(Objects.equals(newVal, this.intervalType))){
                this.intervalType = (HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType) newVal;
                changesMap.put("intervalType", intervalType);
            }
        });

        return changesMap;
    }



    //========================================
    //              ACCESSORS
    //========================================
    @NotNull
    public LNElement getLNElement() {
        // The element is named after the type; initByLNElement reads the type back from that name,
        // and ClientHealthCheckConfig keys plugins by it.
        final LNElement pluginConfigElement = new LNElement(type);

        // A null field leaves its attribute out, and reading the element back then keeps that
        // field's current value.
        Optional.ofNullable(enabled).ifPresent(
                (isEnabled) -> pluginConfigElement.setAttribute("isEnabled", isEnabled.toString()) );

        Optional.ofNullable(checkInterval).ifPresent(
                (interval) -> pluginConfigElement.setAttribute("checkInterval", interval.toString()) );

        // internalName is what getByInternalName matches on when the element is read back.
        Optional.ofNullable(intervalType).ifPresent(
                (iType) -> pluginConfigElement.setAttribute("intervalType", iType.internalName) );

        return pluginConfigElement;
    }

    public void initByLNElement(@Nullable LNElement parentElement) {
        // A null element leaves every field as it is.
        Optional.ofNullable(parentElement).ifPresent(pluginElement -> {
            // The type comes from the element name even when the element carries no attributes.
            this.type = pluginElement.getName();

            // Boolean.valueOf gives true only for "true" in any letter case; other text gives
            // false.
            Optional.ofNullable(pluginElement.getValue("isEnabled")).ifPresent(
                    (isEnabled) -> this.enabled = Boolean.valueOf(isEnabled) );

            // An unknown interval-type name leaves the current value, HOURS on a fresh object,
            // whereas the data-processing output type falls back to a fixed value.
            Optional.ofNullable(pluginElement.getValue("intervalType")).ifPresent(iType ->
                    HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType
                            .getByInternalName(iType).ifPresent(type -> this.intervalType = type));

            Optional.ofNullable(pluginElement.getValue("checkInterval")).ifPresent(
                    (interval) -> {
                        try{
                            // Long.valueOf accepts signed decimal text, so "-5" is stored; text
                            // such as "5m" throws, is logged as a warning and the old interval
                            // stays.
                            this.checkInterval = Long.valueOf(interval);
                        } catch (NumberFormatException e){
                            Logger.warning(Text.safeValueOf(String.format(
                                    "Error parsing check interval: %s. Reverting to default",
                                    e.getMessage())));
                        }
                    });

        });
    }
}
