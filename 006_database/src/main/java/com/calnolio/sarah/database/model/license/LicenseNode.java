package com.calnolio.sarah.database.model.license;

import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.sarah.database.model.tree.Tree;

/**
 * A navigatable license node.
 *
 */
public interface LicenseNode extends Navigatable, PersistentNotificationKey  {

    /**
     * Returns the serial ID of the license node.
     */
    public String getSerialID();
    
    /**
     * Returns the tree of the license node.
     */
    public Tree getTree();
}
