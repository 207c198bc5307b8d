/*
 * Holds the data-processing settings of a client health check: the output type, a local output
 * folder under the application log directory, a remote destination, a remote publish timeout and a
 * remote batch size. Values start from the field defaults. initByLNElement overlays them from the
 * "DataProcessing" child of a parent element, and getLNElement writes them back as attributes of a
 * new "DataProcessing" element. getProperties exposes them as a flat map, and reconcileWith
 * updates them from such a map and reports only the keys whose value changed. The map keys and the
 * element attribute names are the same strings, so both forms line up.
 */
package com.calnolio.sarah.client.healthcheck.config;

import com.calnolio.healthcheck.model.HealthCheckKeys;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ln.application.Application;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientDataProcessingConfig implements ClientHealthCheckSubConfig {

    /**
     * Used both to build the element in getLNElement and to find the child in initByLNElement, so
     * the written element can be read back.
     */
    private static final String DATA_PROCESSING_ELEMENT_NAME = "DataProcessing";


    //====================================================
    //==================== OUTPUT TYPE ===================
    //====================================================
    private HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType =
            HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.REMOTE;

    //===================================================
    //=================== LOCAL SETTINGS ================
    //===================================================
    private String localDestination =
            Paths.get( Application.getApplicationPaths()
            .getLogDir().getPath(), "healthCheck", "output")
            .toString();

    //===================================================
    //=================== REMOTE SETTINGS ===============
    //===================================================
    private String remoteDestination = "https://collector-testing.example";
    //Default remote publish timeout
    private long remotePublishTimeout = 10_000L;
    //Default batch size for remote data processor
    private int remoteBatchSize = 100;



    //======================================
    //Default constructor with default values
    ClientDataProcessingConfig(){}


    //======================================
    //Constructor with values from ln element
    ClientDataProcessingConfig( LNElement dpElement ){
        // Expects the parent that holds a "DataProcessing" child, not that child itself; a null
        // parent keeps every default.
        initByLNElement(dpElement);
    }


    //========================================
    //     Individual Property Accessors
    //========================================
    public HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType getOutputType(){
        return outputType;
    }

    public void setOutputType(
            @NotNull HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType ){
        this.outputType = outputType;
    }

    public String getLocalDestination(){
        return localDestination;
    }

    public String getRemoteDestination(){
        return remoteDestination;
    }

    public long getRemotePublishTimeout(){ return remotePublishTimeout; }

    public int getRemoteBatchSize(){ return remoteBatchSize; }


    //========================================
    //                  METHODS
    //========================================
    @Override
    public Map<String, Object> getProperties() {
        // Builds a new map on each call, so changes to it do not reach this object; timeout and
        // batch size go in boxed as Long and Integer.
        final HashMap<String, Object> props = new HashMap<>();

        // This key starts with a capital letter while the others do not; reconcileWith and
        // getLNElement use the same spellings, so all three must change together.
        props.put("OutputType", outputType);
        props.put("localDestination", localDestination);
        props.put("remoteDestination", remoteDestination);
        props.put("remotePublishTimeout", remotePublishTimeout);
        props.put("remoteBatchSize", remoteBatchSize);

        return props;
    }

    @Override
    public Map<String, Object> reconcileWith(Map<String, Object> properties) {
        // Receives only the keys whose value differs from the current one, each with its new
        // value; an absent or null entry is skipped, so an empty input map changes nothing and
        // returns an empty map.
        final HashMap<String, Object> changesMap = new HashMap<>();

        //Output Type
        Optional.ofNullable(properties.get("OutputType"))
                .ifPresent(newVal -> {
                    try{
                        // A value of another type never equals the current enum, so the cast below
                        // throws; the exception is logged, and neither the field nor the change
                        // map is updated.
                        if (!(Objects.equals(newVal, this.outputType))){
                            this.outputType = (HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType) newVal;
                            changesMap.put("OutputType", outputType);
                        }
                    } catch (ClassCastException e){
                        Logger.fatal(Text.safeValueOf("Unable to persist change to Output Type:"), e);
                    }
                });

        //Local Destination
        Optional.ofNullable(properties.get("localDestination"))
                .ifPresent(newVal -> {
                    // An equal string leaves both the field and the change map untouched.
                    if (!(Objects.equals(newVal, this.localDestination))){
                        this.localDestination = (String) newVal;
                        changesMap.put("localDestination", localDestination);
                    }
                });

        //Remote Destination
        Optional.ofNullable(properties.get("remoteDestination"))
                .ifPresent(newVal -> {
                    if (!(Objects.equals(newVal, this.remoteDestination))){
                        this.remoteDestination = (String) newVal;
                        changesMap.put("remoteDestination", remoteDestination);
                    }
                });

        //Remote Publish Timeout
        Optional.ofNullable(properties.get("remotePublishTimeout"))
                .ifPresent(newVal -> {
                    try{
                        // Objects.equals compares the raw value with the boxed long, so only a
                        // Long of the same number counts as unchanged; a String "10000" differs,
                        // is parsed to 10000 and is reported as a change even though the stored
                        // number stays the same.
                        if (!(Objects.equals(newVal, this.remotePublishTimeout))){
                            // Parsing the value's text accepts any type that prints as a long,
                            // e.g. an Integer 500 becomes 500L; text such as "10s" throws
                            // NumberFormatException, which is logged while the old timeout stays.
                            this.remotePublishTimeout = Long.parseLong(newVal.toString());
                            changesMap.put("remotePublishTimeout", remotePublishTimeout);
                        }
                    } catch (NumberFormatException e) {
                        Logger.fatal(Text.safeValueOf("Unable to persist change to Remote Publish Timeout:"), e);
                    }
                });

        //Remote Batch Size
        Optional.ofNullable(properties.get("remoteBatchSize"))
                .ifPresent(newVal -> {
                    try{
                        // Same comparison against a boxed Integer: a Long 100L does not equal
                        // Integer 100, so it is parsed again and reported as changed.
                        if (!(Objects.equals(newVal, this.remoteBatchSize))){
                            this.remoteBatchSize = Integer.parseInt(newVal.toString());
                            changesMap.put("remoteBatchSize", remoteBatchSize);
                        }
                    } catch (NumberFormatException e) {
                        Logger.fatal(Text.safeValueOf("Unable to persist change to Remote Batch Size:"), e);
                    }
                });

        // Lets the caller act only on the settings that really moved.
        return changesMap;
    }


    //========================================
    //                ACCESSORS
    //========================================
    @NotNull
    public LNElement getLNElement() {
        final LNElement dpElement = new LNElement(DATA_PROCESSING_ELEMENT_NAME);
        // Writes the enum's internalName, which initByLNElement turns back into the enum through
        // getByInternalName, so the two must stay matched.
        dpElement.setAttribute("OutputType", outputType.internalName);
        dpElement.setAttribute("localDestination", localDestination);
        dpElement.setAttribute("remoteDestination", remoteDestination);
        // Numbers are written as decimal text that the parses in initByLNElement read back, e.g.
        // 10000 becomes "10000".
        dpElement.setAttribute("remotePublishTimeout", Long.toString(remotePublishTimeout));
        dpElement.setAttribute("remoteBatchSize", Integer.toString(remoteBatchSize));

        return dpElement;
    }

    public void initByLNElement(@Nullable LNElement parentElement) {
        // A null parent, or a parent without a "DataProcessing" child, keeps all current values.
        if (parentElement == null) return;

        Optional.ofNullable(parentElement.getChild(DATA_PROCESSING_ELEMENT_NAME))
                .ifPresent( (dpElement) -> {
                    // A missing attribute keeps the current type, but a name that matches no
                    // output type falls back to LOCAL, not to the field's starting value REMOTE.
                    Optional.ofNullable(dpElement.getValue("OutputType"))
                            .ifPresent( (v) -> this.outputType =
                                    HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType
                                            .getByInternalName(v)
                                            .orElse(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.LOCAL));

                    // Both destinations are taken as written, with no check of their form.
                    Optional.ofNullable(dpElement.getValue("localDestination"))
                            .ifPresent( (v) -> this.localDestination = v);

                    Optional.ofNullable(dpElement.getValue("remoteDestination"))
                            .ifPresent( (v) -> this.remoteDestination = v);

                    //Remote Publish Timeout
                    Optional.ofNullable(dpElement.getValue("remotePublishTimeout"))
                            .ifPresent(newVal -> {
                        try{
                            long timeoutVal = Long.parseLong(newVal);
                            // Zero is accepted as a timeout; only a negative number is rejected,
                            // e.g. "-5" logs a warning and leaves the current value.
                            if(timeoutVal >= 0L){
                                this.remotePublishTimeout = timeoutVal;
                            } else {
                                // The 10000 in this message repeats the field's starting value, so
                                // the two literals have to change together.
                                Logger.warning(Text.safeValueOf(String.format(
                                        "Remote Publish Timeout value '%d' cannot be less than 0, " +
                                                "reverting to default value of %d",
                                        timeoutVal, 10_000L)));
                            }
                        }catch (NumberFormatException e){
                            // Text that is not a long, such as "10s", is logged and the current
                            // value stays.
                            Logger.fatal(Text.safeValueOf(String.format(
                                    "Unable to parse Remote Publish Timeout value, " +
                                            "reverting to default value of %d. Reason:",
                                    10_000L)), e);
                        }
                    });

                    //Remote Batch Size
                    Optional.ofNullable(dpElement.getValue("remoteBatchSize")).ifPresent(newVal -> {
                        try{
                            int batchSize = Integer.parseInt(newVal);
                            // Unlike the timeout, zero is rejected here: the batch size must be at
                            // least 1, so "0" or "-3" logs a warning and leaves the current size.
                            if(batchSize > 0){
                                this.remoteBatchSize = batchSize;
                            } else {
                                // The 100 in this message repeats the field's starting value and
                                // has to stay in step with it.
                                Logger.warning(Text.safeValueOf(String.format(
                                        "Remote Batch Size value '%d' cannot be less than 1, " +
                                                "reverting to default value of %d",
                                        batchSize, 100)));
                            }
                        }catch (NumberFormatException e){
                            // Non-numeric text, or a number outside the int range such as
                            // "3000000000", is logged and ignored.
                            Logger.fatal(Text.safeValueOf(String.format(
                                    "Unable to parse Remote Batch Size value, " +
                                            "reverting to default value of %d. Reason:",
                                    100)), e);
                        }
                    });

                } );
    }
}
