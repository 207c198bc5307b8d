/*
 * Checks whether one object is above another in the parent chain of search elements. It walks
 * upward from the child, and returns false outside a database access or when the child is missing
 * or is not a SearchElement.
 */
package com.calnolio.sarah.database.permission;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.search.SearchElement;

import ln.base_data.permission.StructureService;
import ln.imdb.DatabaseAccess;

public class StructureServiceImpl implements StructureService {

    @Override
    public boolean isChild(long parentObjectID, long childObjectID, String securedObjectType) {
        if (!DatabaseAccess.isInProgress()) {
            return false;
        }

        Identifiable current = IdentifiableManager.current().getIdentifiableOptional(childObjectID).orElse(null);
        if (!(current instanceof SearchElement)) {
            return false;
        }

        // The child itself counts, so equal IDs return true.
        while (current != null) {
            if (current.getObjectID() == parentObjectID) {
                return true;
            }
            current = ((SearchElement) current).getParent();
        }

        return false;
    }
}
