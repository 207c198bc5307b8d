package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.permission.PermissionStore;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;

/**
 * The "Berechtigungen" tab of a user: a check box for each workspace whose tree asks for its permission. A ticked box
 * puts the read permission of that tree into the permission store of the section model, as the access tab does with
 * the login permissions, and the user's section writes the store back with the user. A permission the user holds
 * through a group is shown ticked and is not taken here.
 */
public final class UserPermissionsDPSectionTab extends DPSectionTab {

    private final InnerFormPanel workspacePanel = new InnerFormPanel();
    private final Map<LNCheckBox, Permission> checkBoxes = new LinkedHashMap<>();
    private DPSectionModel model;

    public UserPermissionsDPSectionTab() {
        super(UIText.DE("Berechtigungen"));
    }

    @Override
    protected void initDPSection(DPSection section) {
        model = section.getDPSectionModel();
    }

    @Override
    protected void initUI() {
        FormLayout layout = getContentPanelLayout();
        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Der Benutzer hat Zugriff auf folgende Arbeitsbereiche:")));
        layout.add(0, 1, workspacePanel, FormLayout.NORTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(1);
        addWorkspaces(FormLayout.createEmbeddedDefault(workspacePanel),
                ((TreeDataModel) DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class)).getRoot());
    }

    private void addWorkspaces(FormLayout layout, TreeDataNode<?> folder) {
        for (TreeDataNode<?> node : folder.getChildren()) {
            if (node instanceof WorkspaceElementTreeDataNode && ((WorkspaceElementTreeDataNode<?>) node).getSectionClass() != null
                    && ((WorkspaceElementTreeDataNode<?>) node).getSectionClass().needsTreePermission()) {
                LNCheckBox checkBox = new LNCheckBox(node.getNameData());
                Permission permission = SarahPermissions.TreePermissions.create(node.getObjectID(), false);
                checkBox.addActionListener(e -> {
                    if (checkBox.isSelected()) {
                        getPermissionStore().addPermission(permission);
                    } else {
                        getPermissionStore().removePermission(permission);
                    }
                    model.firePropertyChange("permissionStore");
                });
                layout.add(0, checkBoxes.size(), checkBox, FormLayout.HORIZONTAL_FILL);
                checkBoxes.put(checkBox, permission);
            }
            addWorkspaces(layout, node);
        }
    }

    /** The boxes show the store of the loaded user; each may be changed when the tab is and the permission may be granted. */
    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
        PermissionStore store = getPermissionStore();
        checkBoxes.forEach((checkBox, permission) -> {
            checkBox.setUsable(usable && store.isEditable(permission) && SecurityManager.current().canGrantPermission(permission));
            checkBox.setSelected(store.grantsPermission(permission));
        });
    }

    private PermissionStore getPermissionStore() {
        return (PermissionStore) model.get("permissionStore");
    }
}
