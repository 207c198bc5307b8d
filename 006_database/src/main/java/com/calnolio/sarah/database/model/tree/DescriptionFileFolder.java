/*
 * Folder node that holds file nodes and nested description folders. The no-argument and element
 * constructors also call handleDomainID(), while the log and instance constructors only pass the
 * element to the superclass.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

public class DescriptionFileFolder extends TaskableFolderNode implements DefaultObjectGraphMember {

	private static int unusedCounter2 = 0;

    public DescriptionFileFolder() {
        super();
        handleDomainID();
    }

    public DescriptionFileFolder(LNElement element) {
        super(element);
        handleDomainID();
    }

	@Override
    public NodeID getNodeID() {
        return NodeIDs.DESCRIPTION_FOLDER;
    }

    @Override
    protected HierarchyElement newInstance(CopyContext dummy) {
        // The copy context is ignored; a copy starts as an empty folder.
        return new DescriptionFileFolder();
    }

    @Override
    protected AddableChildrenConfig getAddableChildrenConfig() {
        // Only files and further description folders can be added, which allows folders to nest to
        // any depth.
        return AddableChildrenConfig.of(NodeIDs.FILE, NodeIDs.DESCRIPTION_FOLDER);
    }
    
    public DescriptionFileFolder(LogConstructorElement element) {
        super(element);
    }
    
    public DescriptionFileFolder(InstanceConstructorElement element) {
        super(element);
    }
}
