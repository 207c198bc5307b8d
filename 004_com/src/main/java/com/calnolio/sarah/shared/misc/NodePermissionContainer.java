package com.calnolio.sarah.shared.misc;

import java.io.Serializable;

/**
 * The permissions a node's section asks for: three permission flags and the read access to the
 * financial area it needs.
 */
public class NodePermissionContainer implements Serializable {

    /**
     * Which read access to the financial area is needed.
     */
    public enum NeededFinancialAreaReadAccess {
        NONE
    }

    private final boolean readPermission;
    private final boolean writePermission;
    private final boolean executePermission;
    private final NeededFinancialAreaReadAccess neededFinancialAreaReadAccess;

    public NodePermissionContainer(boolean readPermission, boolean writePermission, boolean executePermission,
                                   NeededFinancialAreaReadAccess neededFinancialAreaReadAccess) {
        this.readPermission = readPermission;
        this.writePermission = writePermission;
        this.executePermission = executePermission;
        this.neededFinancialAreaReadAccess = neededFinancialAreaReadAccess;
    }
}
