package com.calnolio.sarah.admin.changeevent;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ChangeEventEditor;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminChangeEventServlet;

import ln.imdb.string.ModelKey;

/**
 * Implements the {@link ChangeEventEditor ChangeEventEditor} for the admin client.
 * If the tree node holds a {@link ModelKey ModelKey}, the change events of that database are read, otherwise those
 * of the node's object.
 */
public class AdminClientChangeEventEditor extends ChangeEventEditor {
    
    /**
     * See real {@link ChangeEventEditor ChangeEventEditor} documentation.
     */
    public AdminClientChangeEventEditor(TreeDataNode treeDataNode) {
        super(treeDataNode);
    }
    
    /**
     * Returns a deferred call. The servlet is only contacted when the caller runs the lambda, not
     * when this method returns.
     */
    @Override
    protected ServerAccessCall<SimpleTableReport> createServerCall() {
        Object userObject = getTreeDataNode().getUserObject("defaultUserObject");
        ServerAccessCall<SimpleTableReport> serverCall;
        
        // A ModelKey user object selects the database-wide events and is sent as its string form;
        // any other user object selects the events of the node's own object.
        if (userObject instanceof ModelKey) {
            serverCall = () -> ServletAccess.get(AdminChangeEventServlet.class).executeReadChangeEventsForDatabase(userObject.toString());
        } else {
            // The object ID is read from the tree node when the call runs, not when it is created.
            serverCall = () -> ServletAccess.get(AdminChangeEventServlet.class).executeReadChangeEventsFor(getTreeDataNode().getObjectID());
        }
        
        return serverCall;
    }
}
