package com.calnolio.sarah.shared.communication.framework.internal;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Provides status information about an access request.
 * <p>
 * Do not create instances of this class unless you know what you are doing.
 *
 */
@SuppressWarnings("unused")
public class RequestStatus implements Serializable {
    /**
     * possible states of an {@link AccessRequest}
     */
    public enum Status {
        /**
         * request has been received, but is not being currently executed (meaning that it might
         * just be next in queue or not yet enqueued, but still waiting for slot which is why we
         * can't say)
         */
        WAITING,
        /**
         * request is being actually executed right now
         */
        RUNNING,
        /**
         * request is completed, no further status changes are possible
         */
        SUCCEEDED,
        /**
         * handled by merge, if status is this -> merged status has abort time
         */
        UPDATE_ABORT_TIME;
    }

    private final UUID requestID;
    private Status status;
    private boolean writeAccess; // only relevant when status is either RUNNING or SUCCEEDED
    private int autoAbortTime;
    /**
     * Tracks whether autoAbortTime holds a value, since the int itself cannot mark absence.
     */
    private boolean autoAbortTimeSet = false;

    /**
     * Leaves the auto-abort time unset, so merging this status never overwrites an existing abort
     * time.
     */
    public RequestStatus(@NotNull UUID requestID, Status status, boolean writeAccess) {
        this.requestID = requestID;
        this.status = status;
        this.writeAccess = writeAccess;
    }

    /**
     * writeAccess stays false and the abort time counts as set; paired with UPDATE_ABORT_TIME, a
     * merge of it changes only the abort time.
     */
    public RequestStatus(UUID requestID, Status status, int autoAbortTime) {
        this.requestID = requestID;
        this.status = status;
        this.autoAbortTime = autoAbortTime;
        this.autoAbortTimeSet = true;
    }

    /**
     * @return the unique ID the access request was identified by
     */
    public UUID getRequestID() {
        return requestID;
    }

    /**
     * @return the status of the access request
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @return whether the write lock has been handed out (this flag only applies to the
     *         {@link Status#RUNNING RUNNING} and {@link Status#SUCCEEDED SUCCEEDED} state)
     */
    public boolean isWriteAccess() {
        return writeAccess;
    }

    public int getAutoAbortTime() {
        return autoAbortTime;
    }

    /**
     * Merges this request status with another request status.
     *
     * @param other the other request status to merge this status with
     * @return this request status - merged with other one
     */
    public RequestStatus merge(RequestStatus other) {
        // With assertions disabled, statuses of different requests are merged without complaint.
        assert requestID.equals(other.requestID) : "can't merge status of different requests";
        // An abort time from other replaces ours only if other has set one; an unset one never
        // clears ours.
        if (other.autoAbortTimeSet) {
            autoAbortTime = other.autoAbortTime;
            autoAbortTimeSet = true;
        }

        // UPDATE_ABORT_TIME is never taken over, so status and writeAccess are kept. Example:
        // RUNNING with write access merged with UPDATE_ABORT_TIME carrying 30 gives RUNNING, write
        // access, abort time 30.
        if (other.status != Status.UPDATE_ABORT_TIME) {
            status = other.status;
            writeAccess = other.writeAccess;
        }

        return this;
    }

    public boolean hasAutoAbortTime() {
        return autoAbortTimeSet;
    }
}
