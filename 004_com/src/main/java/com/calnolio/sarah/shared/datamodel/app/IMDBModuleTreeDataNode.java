/*
 * Tree node that also collects Permission entries: addPermissions appends to an internal list, and
 * getPermissions hands out a read-only view of it.
 */
package com.calnolio.sarah.shared.datamodel.app;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class IMDBModuleTreeDataNode extends TreeDataNode {
    private final List<Permission> permissions;

    public IMDBModuleTreeDataNode(long objectID, @NotNull NameData nameData, String delegateClassName, URIPath uriPath) {
        super(objectID, nameData, delegateClassName, uriPath);
        permissions = new ArrayList<>();
    }

    public List<Permission> getPermissions() {
        // The view is live, so later additions appear in it, but callers cannot modify it.
        return Collections.unmodifiableList(permissions);
    }

    public void addPermissions(List<Permission> permissions) {
        // Appends in order and keeps duplicates; a null list throws NullPointerException.
        this.permissions.addAll(permissions);
    }
}
