package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.EventCallbackValidatable;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.ListDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.ListMapDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.LogEntryDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.MapDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.MapMapDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.MapTreeDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.TreeDataModelUpdate;

/**
 * Holds at most one pending DataModelUpdate. The getOrCreate methods reuse it until
 * getDataModelUpdates hands it out or an aborted event callback clears it.
 */
public class DataModelUpdateHelper implements EventCallbackValidatable.AbortListener {

    private DataModelUpdate currentUpdate = null;

    /**
     * @return the current DataModelUpdate for an event callback or
     *         <code>null</code>
     */
    public synchronized DataModelUpdate[] getDataModelUpdates() {
        // Returns null when nothing is pending or the pending update reports itself invalid; an
        // invalid update is not cleared here.
        if (currentUpdate == null) {
            return null;
        }
        if (!currentUpdate.isValid()) {
            return null;
        }
        DataModelUpdate[] res = {currentUpdate};
        // Cleared after hand-out so each update is delivered once and the next getOrCreate call
        // starts a new one.
        currentUpdate = null;
        return res;
    }

    /**
     * The argument must not be null, since the listener call throws NullPointerException
     * otherwise. Any pending update is replaced, and unlike getOrCreate the new one is not added
     * to an event callback.
     */
    public void setCurrentUpdate(DataModelUpdate currentUpdate) {
        this.currentUpdate = currentUpdate;
        this.currentUpdate.addOneTimeAbortListener(this);
    }

    /**
     * Returns an existing ListDataModelUpdate or creates one and sets it as the
     * current IMDBDataModel for the specified event callback.
     *
     * @param dmParam Parameter if ListDataModelUpdate for a new
     *        LIstDataModelUpdate.
     * @param eventCallback The event callback.
     * @return Existing or new ListDataModelUpdate.
     */
    public ListDataModelUpdate getOrCreateListDataModelUpdate(DataModelGeneratorParameter dmParam, EventCallback eventCallback) {
        // An existing update is returned whatever dmParam and eventCallback are; if it is another
        // subtype the cast throws ClassCastException. The abort listener lets an aborted callback
        // clear the field.
        if (currentUpdate == null) {
            currentUpdate = new ListDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
            eventCallback.add(currentUpdate);
        }
        return (ListDataModelUpdate) currentUpdate;
    }

    /**
     * Returns an existing ListMapDataModelUpdate or creates one and sets it as the
     * current IMDBDataModel for the specified event callback.
     *
     * @param dmParam Parameter if ListDataModelUpdate for a new
     *        LIstDataModelUpdate.
     * @param eventCallback The event callback.
     * @return Existing or new ListMapDataModelUpdate.
     */
    public ListMapDataModelUpdate getOrCreateListMapDataModelUpdate(DataModelGeneratorParameter dmParam, EventCallback eventCallback) {
        // Same reuse and cast rule as the list variant.
        if (currentUpdate == null) {
            currentUpdate = new ListMapDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
            eventCallback.add(currentUpdate);
        }
        return (ListMapDataModelUpdate) currentUpdate;
    }

    /**
     * Returns an existing MapDataModelUpdate or creates one and sets it as the
     * current IMDBDataModel for the specified event callback.
     *
     * @param dmParam Parameter if MapDataModelUpdate for a new
     *        MapDataModelUpdate.
     * @param eventCallback The event callback.
     * @return Existing or new MapDataModelUpdate.
     */
    public MapDataModelUpdate getOrCreateMapDataModelUpdate(DataModelGeneratorParameter dmParam, EventCallback eventCallback) {
        // Same reuse and cast rule as the list variant.
        if (currentUpdate == null) {
            currentUpdate = new MapDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
            eventCallback.add(currentUpdate);
        }
        return (MapDataModelUpdate) currentUpdate;
    }

    /**
     * Returns an existing MapMapDataModelUpdate or creates one and sets it as the
     * current IMDBDataModel for the specified event callback.
     *
     * @param dmParam Parameter for a new MapMapDataModelUpdate.
     * @param eventCallback The event callback.
     * @return Existing or new MapMapDataModelUpdate.
     */
    public MapMapDataModelUpdate getOrCreateMapMapDataModelUpdate(DataModelGeneratorParameter dmParam, EventCallback eventCallback) {
        // Same reuse and cast rule as the list variant.
        if (currentUpdate == null) {
            currentUpdate = new MapMapDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
            eventCallback.add(currentUpdate);
        }
        return (MapMapDataModelUpdate) currentUpdate;
    }

    /**
     * Returns an existing MapTreeDataModelUpdate or creates one and sets it as
     * the current IMDBDataModel for the specified event callback.
     *
     * @param dmParam Parameter if MapTreeDataModelUpdate for a new
     *        MapTreeDataModelUpdate.
     * @param eventCallback The event callback.
     * @return Existing or new MapTreeDataModelUpdate.
     */
    public MapTreeDataModelUpdate getOrCreateMapTreeDataModelUpdate(DataModelGeneratorParameter dmParam, EventCallback eventCallback) {
        // Same reuse and cast rule as the list variant.
        if (currentUpdate == null) {
            currentUpdate = new MapTreeDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
            eventCallback.add(currentUpdate);
        }
        return (MapTreeDataModelUpdate) currentUpdate;
    }

    /**
     * Returns an existing TreeDataModelUpdate or creates one and sets it as the
     * current IMDBDataModel for the specified event callback.
     *
     * @param dmParam Parameter if TreeDataModelUpdate for a new
     *        TreeDataModelUpdate.
     * @param eventCallback The event callback.
     * @return Existing or new TreeDataModelUpdate.
     */
    public TreeDataModelUpdate getOrCreateTreeDataModelUpdate(DataModelGeneratorParameter dmParam, EventCallback eventCallback) {
        // Same reuse and cast rule as the list variant.
        if (currentUpdate == null) {
            currentUpdate = new TreeDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
            eventCallback.add(currentUpdate);
        }
        return (TreeDataModelUpdate) currentUpdate;
    }

    /**
     * Returns an existing LogEntryDataModelUpdate or creates one and sets it as the
     * current update without adding it to an event callback.
     *
     * @param dmParam Parameter for a new LogEntryDataModelUpdate.
     * @return Existing or new LogEntryDataModelUpdate.
     */
    public LogEntryDataModelUpdate getOrCreateLogEntryDataModelUpdate(DataModelGeneratorParameter dmParam) {
        // Never added to an event callback, so it only leaves through getDataModelUpdates or an
        // abort.
        if (currentUpdate == null) {
            currentUpdate = new LogEntryDataModelUpdate(dmParam);
            currentUpdate.addOneTimeAbortListener(this);
        }
        return (LogEntryDataModelUpdate) currentUpdate;
    }

    @Override
    public void eventCallbackAborted() {
        // Locks the same monitor as getDataModelUpdates, so an abort cannot interleave with a
        // hand-out.
        synchronized (this) {
            currentUpdate = null;
        }
    }

    /**
     * Reads without clearing, unlike getDataModelUpdates.
     */
    DataModelUpdate getCurrentUpdate() {
        return currentUpdate;
    }

}
