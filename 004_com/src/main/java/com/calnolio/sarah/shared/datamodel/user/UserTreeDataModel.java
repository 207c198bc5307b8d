package com.calnolio.sarah.shared.datamodel.user;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import ln.base_util.IteratorUtil;

public class UserTreeDataModel extends TreeDataModel {

    public UserTreeDataModel(DataModelGeneratorParameter dataModelGeneratorParameter,
                             TreeDataNode userTreeDataNode) {
        super(dataModelGeneratorParameter, userTreeDataNode);
    }

    /**
     * Returns a flat iterator over all user tree data nodes. The tree hierarchy
     * is ignored.
     *
     * @param activatedUsersOnly the flag, whether to filter deactivated users
     * @return the iterator over all (activated) user tree data nodes
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public IteratorUtil.FilterIterator<UserTreeDataNode> getAllUsersIterator(boolean activatedUsersOnly) {
        // Walks the whole tree and keeps only UserTreeDataNode instances, so folders and other
        // node types are dropped. With activatedUsersOnly false, deactivated users are kept as
        // well.
        IteratorUtil.FilterIterator<UserTreeDataNode> filterIterator = new IteratorUtil.FilterIterator(
                IteratorUtil.getTreeIterator(this)) {
            @Override
            public boolean accept(Object object) {
                return (object instanceof UserTreeDataNode) &&
                        (!activatedUsersOnly || ((UserTreeDataNode) object).isActivated());
            }
        };
        return filterIterator;
    }
}
