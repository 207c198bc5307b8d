/*
 * Chooses the detail panel sections for a selected tree node: user nodes get the general user
 * section, all other nodes the folder section. A null selection or a node without a delegate class
 * yields null rather than an empty list.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.admin.folder.AdminFolderDPSection;

import java.util.ArrayList;
import java.util.List;

public class AdminUserDetailPanelController extends AbstractDetailPanelController {

    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(final Object selectedObject) {
        // Any selection that is not a TreeDataNode makes this cast throw ClassCastException.
        TreeDataNode treeDataNode = (TreeDataNode) selectedObject;
        if (treeDataNode == null) {
            return null;
        }

        List<Class<? extends DPSection>> dpSectionList = new ArrayList<>(1);
        String delegateClass = treeDataNode.getDelegateClass();

        if (delegateClass == null) {
            return null;
        }

        if (delegateClass.equals("com.calnolio.user.database.model.User")) {
            dpSectionList.add(AdminUserGeneralDPSection.class);
        } else {
            dpSectionList.add(AdminFolderDPSection.class);
        }

        return dpSectionList;
    }
}
