/*
 * Serializable description of one call to be made: request type, class and method keys, optional
 * lock identifier, auto-unlock flag and call parameters, all fixed at construction, plus abort
 * settings that may be changed afterwards. Every instance gets its own random UUID, and equality
 * is by identity, so two requests with equal keys and parameters remain distinct.
 */
package com.calnolio.sarah.shared.communication.framework.internal;

import com.calnolio.lisa.util.CollectionUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class AccessRequest implements Serializable {
    private final Type requestType;
    private final int classKey;
    private final int methodKey;
    private final UUID requestID = UUID.randomUUID();
    @Nullable
    private final String lockIdentifier;
    private final boolean autoUnlockRequested;
    private final Object[] params;

    private boolean abortable = false;
    /**
     * Stays -1 until setAutoAbortTime is called; nothing here checks the value that is set.
     */
    private int autoAbortTime = -1;

    public AccessRequest(Type requestType, int classKey, int methodKey, @Nullable String lockIdentifier, boolean autoUnlockRequested, Object... params) {
        this.requestType = requestType;
        this.classKey = classKey;
        this.methodKey = methodKey;
        this.lockIdentifier = lockIdentifier;
        this.autoUnlockRequested = autoUnlockRequested;
        // The varargs array is kept as passed, so a caller handing in an existing array shares it
        // with this request and with getParams.
        this.params = params;
    }

    public Type getRequestType() {
        return requestType;
    }

    public int getClassKey() {
        return classKey;
    }

    public int getMethodKey() {
        return methodKey;
    }

    public UUID getRequestID() {
        return requestID;
    }

    @Nullable
    public String getLockIdentifier() {
        return lockIdentifier;
    }

    public boolean isAutoUnlockRequested() {
        return autoUnlockRequested;
    }

    public Object[] getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();

        content.append("classKey: ").append(classKey).append(", ");
        content.append("method: ").append(methodKey).append(", ");
        // A null params array prints "none", which happens only when null is passed explicitly,
        // since a call with no parameters gives an empty array; for classKey 3 and method 7 the
        // text begins "classKey: 3, method: 7, parameters: ".
        content.append("parameters: ").append(params == null ? "none" : CollectionUtil
                .buildListString(Arrays.asList(params)));

        return content.toString();
    }

    public boolean isAbortable() {
        return abortable;
    }

    public void setAbortable(boolean abortable) {
        this.abortable = abortable;
    }

    public void setAutoAbortTime(int autoAbortTime) {
        this.autoAbortTime = autoAbortTime;
    }

    public int getAutoAbortTime() {
        return autoAbortTime;
    }


    public enum Type {
        SERVLET,
        DATA_MODEL_GENERATOR;
    }
}
