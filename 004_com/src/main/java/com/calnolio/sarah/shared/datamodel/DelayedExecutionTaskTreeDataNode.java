/*
 * Tree node describing one scheduled task: its name, creator, creation time, state, parameters,
 * error object, start and end times, and an execution hint. All of these are plain fields with
 * getters and setters. Setting the state also replaces the node's symbol through the static
 * getSymbol mapping, so the symbol follows the state.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.delayedExecution.ParameterList;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.Nullable;

public class DelayedExecutionTaskTreeDataNode extends TreeDataNode {

    private Data taskName;
    private NameData creatorName;
    private long creatorID;
    private UTC creationTimeStamp;
    private SarahKeys.Constants.ScheduledTaskState state;
    private ParameterList parameterList;
    /**
     * Typed as Object, so it can hold an error value of any kind.
     */
    private Object errorObject;
    private UTC startTime;
    private UTC endTime;
    private MediaDocument executionHint;

    /**
     * Only the base node data is set here. The task fields stay null, or 0 for creatorID, until
     * their setters are called.
     */
    public DelayedExecutionTaskTreeDataNode(long objectID, NameData title, @Nullable String hint, URIPath storageLocation) {
        super(objectID, title, hint, storageLocation);
    }

    public Data getTaskName() {
        return taskName;
    }

    public void setTaskName(Data taskName) {
        this.taskName = taskName;
    }

    public NameData getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(NameData creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(long creatorID) {
        this.creatorID = creatorID;
    }

    public UTC getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public void setCreationTimeStamp(UTC creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    public SarahKeys.Constants.ScheduledTaskState getState() {
        return state;
    }

    public void setState(SarahKeys.Constants.ScheduledTaskState state) {
        // The field is assigned before the symbol is looked up. If getSymbol throws for a null or
        // unlisted state, the field keeps the new value, the symbol stays unchanged and the
        // exception propagates.
        this.state = state;
        setSymbol(getSymbol(state));
    }

    /**
     * SUCCEEDED_WITH_INFO combines the OK symbol with a small warning through
     * createCascadingSymbol; every other listed state maps to one symbol. A null state throws
     * NullPointerException from the switch.
     */
    public static Symbol getSymbol(SarahKeys.Constants.ScheduledTaskState state) {
        switch (state) {
            case SCHEDULED:
                return Symbol.JOB_16;
            case SUCCEEDED:
                return Symbol.OK_16;
            case SUCCEEDED_WITH_INFO:
                return Symbol.createCascadingSymbol(Symbol.OK_16, Symbol.SMALL_WARNING_16);
            case FAILED:
                return Symbol.ERROR_16;
            case RESCHEDULED:
                return Symbol.TASKPROJECT_16;
            case WARN:
                return Symbol.WARNING_16;
            default:
                // Reached for any state constant without a case above.
                throw new IllegalStateException("unknown state: " + state);
        }
    }

    public ParameterList getParameterList() {
        return parameterList;
    }

    public void setParameterList(ParameterList parameterList) {
        this.parameterList = parameterList;
    }

    public Object getErrorObject() {
        return errorObject;
    }

    public void setErrorObject(Object errorObject) {
        this.errorObject = errorObject;
    }

    /**
     * The start and end setters are independent; no ordering between the two times is checked.
     */
    public void setStartTime(UTC startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(UTC endTime) {
        this.endTime = endTime;
    }

    public UTC getStartTime() {
        return startTime;
    }

    public UTC getEndTime() {
        return endTime;
    }

    public void setExecutionHint(MediaDocument executionHint) {
        this.executionHint = executionHint;
    }

    public MediaDocument getExecutionHint() {
        return executionHint;
    }
}
