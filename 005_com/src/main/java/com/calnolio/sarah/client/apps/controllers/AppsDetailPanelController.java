/*
 * Picks the detail-panel sections for nodes in the apps tree: blueprint nodes get only
 * AppDPSection, and every other node falls back to the folder-element controller. The
 * folder-editing permission is Permission.NIL for every node.
 */
package com.calnolio.sarah.client.apps.controllers;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.client.apps.dpsection.AppDPSection;
import com.calnolio.sarah.client.sections.folder.FolderElementDetailPanelController;

import java.util.List;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.Nullable;

public class AppsDetailPanelController extends FolderElementDetailPanelController
{

    @Override
    protected Permission getFolderEditingPermission(Object currentNode)
    {
        return Permission.NIL;
    }

    @Nullable
    @Override
    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentNode)
    {
        // The instanceof test runs before the cast, so a non-tree node never reaches
        // getDelegateClass. A node with any other delegate class also goes to the superclass.
        if(currentNode instanceof TreeDataNode && ((TreeDataNode)currentNode).getDelegateClass().equals("com.calnolio.sarah.database.apps.DefaultBlueprint")) {
            return List.of(AppDPSection.class);
        } else {
            return super.getCurrentDPSectionClassList(currentNode);
        }
    }
}
