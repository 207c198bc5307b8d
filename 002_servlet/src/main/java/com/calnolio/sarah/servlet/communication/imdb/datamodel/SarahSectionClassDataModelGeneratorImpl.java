/*
 * Serves the section class tree and rebuilds the root's direct children whenever the licensing
 * state changes. The tree is loaded from the section class servlet and its root is kept in
 * rootNode. On a licence event every root child is removed, and then either the activated or the
 * not-activated admin node set is inserted. Each change is sent as a tree update through the
 * inherited insertChild and removeChild and is also applied to rootNode itself. The shared lock
 * keeps building and rebuilding from interleaving.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.servlet.communication.imdb.servlet.SectionClassServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.SectionClassUtil;
import com.calnolio.sarah.shared.communication.datamodel.SarahSectionClassDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SarahSectionClassDataModelGenerator implementation.
 */
public class SarahSectionClassDataModelGeneratorImpl
        extends AbstractTreeDataModelGenerator<TreeDataModel>
        implements LicenseController.LicenseListener, SarahSectionClassDataModelGenerator
{
    private TreeDataNode rootNode;
    /**
     * Guards rootNode and its children between model creation and the licence listener callbacks.
     */
    private ReentrantLock lock = new ReentrantLock();
    
    
    public SarahSectionClassDataModelGeneratorImpl()
    {
        LicenseController.getInstance().addLicenseChangeListener(this);
    }
     @Override
    public DatabaseAccessType getDBAccessTypeOf(int modelId)
    {
        return DatabaseAccessType.NONE;
    }
    
    @Override
    public void destroy()
    {
        // Undoes the constructor's licence subscription.
        LicenseController.getInstance().removeLicenseChangeListener(this);
    }

    @Override
    public void licensingChanged(LicensingState state, License license)
    {
        // Any licence change, whatever its state, leads to a full rebuild.
        rebuildAdminNodes();
    }

    @Override
    protected TreeDataModel createTreeDataModel() throws ServerAccessException
    {
        lock.lock();
        try
        {
            rootNode = new SectionClassServletImpl().executeGetSectionClasses();
            return new TreeDataModel(dataModelGeneratorParameter, rootNode);
        }
        finally
        {
            lock.unlock();
        }
    }
    
    private void rebuildAdminNodes()
    {
        // Clearing first frees indexes 0 to n-1, so the new nodes can be inserted at those
        // positions.
        clearAdminNodes();
        
        if (SectionClassUtil.isLicenseActivated())
        {
            replaceAdminNodes(SectionClassUtil.getActivatedAdminNodes(new SectionClassUtil.CreationContext()));
        }
        else
        {
            replaceAdminNodes(SectionClassUtil.getNotActivatedAdminNodes(new SectionClassUtil.CreationContext()));
        }
    }
    
    private void replaceAdminNodes(List<TreeDataNode> newNodes)
    {
        lock.lock();
        try
        {
            List<Long> parentId = Collections.singletonList(rootNode.getObjectID());
            // Each node is inserted at its list position under the root, so two nodes land at 0
            // and 1 in list order.
            for (int i = 0; i < newNodes.size(); i++)
            {
                TreeDataNode node = newNodes.get(i);
                insertChild(parentId, i, node, NonBlockingEventCallback.INSTANCE);
                rootNode.addChild(node);
            }
        }
        finally
        {
            lock.unlock();
        }
    }
    
    private void clearAdminNodes()
    {
        lock.lock();
        try
        {
            List<Long> parentId = Collections.singletonList(rootNode.getObjectID());
            // Children are removed from the last index down, so each removal leaves the indexes
            // still to be removed unchanged; with 3 children the removals hit 2, 1, then 0.
            for (int i = rootNode.getChildCount() - 1; i >= 0; i--)
            {
                removeChild(parentId, i, NonBlockingEventCallback.INSTANCE);
            }
            rootNode.removeAllChildren();
        }
        finally
        {
            lock.unlock();
        }
    }
}
