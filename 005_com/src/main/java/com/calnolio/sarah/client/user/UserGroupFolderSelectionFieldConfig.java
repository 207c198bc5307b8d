/*
 * Restricts which tree nodes may be selected by checking each node's delegate class name against a
 * set fixed by the type byte. Type 1 allows the user-model, group and user classes; type 2 allows
 * user folders and users; type 3 allows group folders and groups. Any other type leaves the set
 * empty, so every non-null node fails validation. A null node always passes.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class UserGroupFolderSelectionFieldConfig extends UserSelectionFieldConfig {

    private final Set<String> allowedClasses = new HashSet<String>();

    public UserGroupFolderSelectionFieldConfig(byte type) {
        super(type, true);

        switch (getType()) {
            case 1:
                addUserModelClass();
                addGroupClasses();
                addUserClasses();
                break;
            case 2:
                addUserClasses();
                break;
            case 3:
                addGroupClasses();
                break;
        }
    }

    @Override
    void validate(TreeDataNode node) throws SelectionException {

        if (node == null) {
            return;
        }

        // Compares exact fully qualified class-name strings; a subclass or a differently spelled
        // name is rejected.
        if (!allowedClasses.contains(node.getDelegateClass())) {
            throw new SelectionException((Data) Text.valueOf("unexpected class" + node.getDelegateClass()));
        }
    }

    private void addUserModelClass() {

        allowedClasses.add("com.calnolio.user.database.model.UserModel");
    }

    private void addUserClasses() {

        allowedClasses.add("com.calnolio.user.database.model.UserFolder");
        allowedClasses.add("com.calnolio.user.database.model.User");
    }

    private void addGroupClasses() {

        allowedClasses.add("com.calnolio.user.database.model.UserGroupFolder");
        allowedClasses.add("com.calnolio.user.database.model.UserGroup");
    }
}
