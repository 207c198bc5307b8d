/*
 * Builds the workspace tree the client shows for admin sections: a root node holding whichever
 * admin nodes the license state and the user's permissions allow.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SectionClassServlet;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the "section class servlet"
 */
public class SectionClassServletImpl extends AbstractPlainServlet implements SectionClassServlet {

    /**
     * Holds the tree from the most recent call; each call replaces it with a freshly built tree.
     */
    protected TreeDataNode root;

    /**
     * @see com.calnolio.sarah.shared.communication.servlet.imdb.SectionClassServlet#executeGetSectionClasses()
     */
    @NotNull
    @Override
    public final TreeDataNode executeGetSectionClasses() throws ServerAccessException {
        // A new context per call restarts the id sequence, so the root always gets -1 and its
        // children get -2, -3 and so on.
        SectionClassUtil.CreationContext context = new SectionClassUtil.CreationContext();
        TreeDataNode tree = new TreeDataNode(context.nextId(), UIName.DE("Alle Sections"), null, URIPath.NIL);
        addAdminNodes(tree, context);
        root = tree;
        return tree;
    }

    /**
     * Picks one of the two node sets by license state, then appends them in the order the util
     * returns them; an empty list leaves the root childless.
     */
    private void addAdminNodes(TreeDataNode root, SectionClassUtil.CreationContext context) {
        List<TreeDataNode> nodes = new ArrayList<>();
        if (SectionClassUtil.isLicenseActivated()) {
            nodes.addAll(SectionClassUtil.getActivatedAdminNodes(context));
        } else {
            nodes.addAll(SectionClassUtil.getNotActivatedAdminNodes(context));
        }
        for (TreeDataNode node : nodes) {
            root.addChild(node);
        }
    }
}
