/*
 * Pairs a Data name with any Serializable value as one entry of a ParameterList; both are set in
 * the constructor, and the class offers only getters.
 */
package com.calnolio.sarah.shared.delayedExecution;

import java.io.Serializable;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class TaskParameter implements Serializable {

    @NotNull
    private Data name;
    private Serializable value;

    public TaskParameter(@NotNull Data name, Serializable value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    public Data getName() {
        return this.name;
    }

    public Serializable getValue() {
        return this.value;
    }
}
