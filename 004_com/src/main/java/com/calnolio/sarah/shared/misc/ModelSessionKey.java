package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.io.Serializable;
import java.util.Objects;

import ln.imdb.string.ModelKey;

/**
 * Names one database user session: the database's model key and the session id, together with the
 * tree node that shows the session's user.
 */
public class ModelSessionKey implements Serializable {

    private final ModelKey modelKey;
    private final String sessionID;
    private final TreeDataNode user;

    public ModelSessionKey(ModelKey modelKey, String sessionID, TreeDataNode user) {
        this.modelKey = modelKey;
        this.sessionID = sessionID;
        this.user = user;
    }

    public ModelKey getModelKey() {
        return modelKey;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * The tree node of the session's user.
     */
    public TreeDataNode getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModelSessionKey that = (ModelSessionKey) o;
        return Objects.equals(modelKey, that.modelKey) && Objects.equals(sessionID, that.sessionID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelKey, sessionID);
    }

    @Override
    public String toString() {
        return modelKey + "/" + sessionID;
    }
}
