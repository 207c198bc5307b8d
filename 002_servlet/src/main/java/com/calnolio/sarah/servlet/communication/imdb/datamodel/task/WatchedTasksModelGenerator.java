/*
 * Selects the task nodes that one user watches, for an individual-tasks model generator.
 * getNodeFilter looks up the user from the object ID in the generator parameter and passes it to
 * MyNodeFilter. The filter accepts only a TaskNode whose watcher list names that user directly, or
 * holds a UserGroup whose transitive active users include the user. If the user cannot be found,
 * the filter rejects every node.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel.task;

import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.NodeFilter;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;

import java.util.List;
import java.util.Set;

/**
 * Data model generator for watched tasks.
 */
public class WatchedTasksModelGenerator extends AbstractIndividualTasksModelGenerator {

    public WatchedTasksModelGenerator(TaskUserIndividualDataModelGeneratorParameter dataModelGeneratorParameter) {
        super(dataModelGeneratorParameter);
    }

    @Override
    protected synchronized NodeFilter getNodeFilter() {
        User user;
        try {
            // The inherited parameter must be an ObjectDataModelGeneratorParameter, and its ID
            // must resolve to a User; otherwise a cast throws ClassCastException.
            user = (User) getObject(((ObjectDataModelGeneratorParameter) dataModelGeneratorParameter).getObjectID());
        }
        catch (IdentifiableNotFoundException e) {
            // A missing user is not reported; the null makes isValid return false for every node.
            user = null;
        }
        return new MyNodeFilter(user);
    }


    public static class MyNodeFilter implements NodeFilter {
        private User user;

        public MyNodeFilter(User user) {
            this.user = user;
        }

        @Override
        public boolean isValid(Node node) {
            if (user == null) {
                return false;
            }
            if (node instanceof TaskNode) {
                return isWatchedByUser((TaskNode) node);
            }
            return false;
        }

        /**
         * Scans watchers in list order and returns at the first match. Example: watchers
         * [otherUser, groupG], where groupG's transitive active users contain the user, returns
         * true at the second entry. A watcher that is neither the user nor a UserGroup is skipped.
         */
        private boolean isWatchedByUser(TaskNode taskNode) {
            List watcher = taskNode.getWatcherList();
            for (int i = 0; i < watcher.size(); i++) {
                PermissionHolder permissionHolder = (PermissionHolder) watcher.get(i);
                if (!user.equals(permissionHolder)) {
                    if (permissionHolder instanceof UserGroup) {
                        UserGroup group = (UserGroup) permissionHolder;
                        Set activeUsers = group.getTransitiveActiveUsers();
                        if (activeUsers.contains(user)) {
                            return true;
                        }
                    }
                }
                else {
                    return true;
                }
            }
            return false;
        }
    }
}
