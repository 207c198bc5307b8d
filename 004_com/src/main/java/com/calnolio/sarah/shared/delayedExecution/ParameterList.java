/*
 * Serializable list of TaskParameters together with a status that is VALID unless another one is
 * passed to the constructor. The backing list is created lazily on the first add, so an empty
 * instance holds null. getList and isEmpty treat null as empty.
 */
package com.calnolio.sarah.shared.delayedExecution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ParameterList implements Serializable {

    @Nullable
    private List<TaskParameter> parameters;
    private Status status = Status.VALID;

    public ParameterList() {
    }

    public ParameterList(Status status) {
        this.status = status;
    }

    public void add(TaskParameter parameter) {
        if (this.parameters == null) {
            this.parameters = new ArrayList<>();
        }
        this.parameters.add(parameter);
    }

    public List<TaskParameter> getList() {
        // List.copyOf returns an unmodifiable snapshot, and it throws NullPointerException if a
        // null parameter was added.
        return this.parameters == null ? Collections.emptyList() : List.copyOf(this.parameters);
    }

    public Status getStatus() {
        return this.status;
    }

    public boolean isEmpty() {
        return this.parameters == null || this.parameters.isEmpty();
    }

    public enum Status {
        VALID, MISSING_PARAMETER, ERROR_ON_IMPORT
    }
}
