/*
 * Holds the state for one copy operation: the parent the copies go under, the copy flags, and a
 * map from each original object ID to its copy. Callers record copies with addOldToNewContext and
 * later look them up by old ID.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lisa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyContext {
    public static final String COPY_ALL = "CopyAll";

    private final HierarchyElement newParent;

    private final Map<Long, Identifiable> copiesByOid = new HashMap<Long, Identifiable>();

    private final Set<String> copyFlags = new HashSet<String>();

    public CopyContext(@Nullable HierarchyElement newParent) {
        this(newParent, new String[]{COPY_ALL});
    }

    public CopyContext(@Nullable HierarchyElement newParent, boolean allOrNone) {
        // With false the array holds only null, which the main constructor strips out, so no flags
        // are left.
        this(newParent, new String[]{allOrNone ? COPY_ALL : null});
    }

    public CopyContext(@Nullable HierarchyElement newParent,
                       @Nullable String... copyFlags) {
        this.newParent = newParent;
        if (copyFlags != null) {
            // Copied into a resizable ArrayList before the null removal, because Arrays.asList
            // gives a fixed-size view of the array.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(copyFlags));
            CollectionUtil.removeAllNullValues(list);
            this.copyFlags.addAll(list);
        }
    }

    public HierarchyElement getNewParent() {
        return newParent;
    }

    public boolean containsCopyFlag(@NotNull String copyFlag) {
        return copyFlags.contains(copyFlag);
    }

    public boolean containsCopyContext(long oldOid) {
        return copiesByOid.containsKey(oldOid);
    }

    public <E extends Identifiable> E getCopiedIdentifiable(long oldOid) {
        return (E) copiesByOid.get(oldOid);
    }

    /**
     * Returns the object ID of the copy, not of the original. An old ID that was never recorded
     * raises IllegalStateException.
     */
    public long getCopyContext(long oldOid) {
        Identifiable oldExpl = getCopiedIdentifiable(oldOid);
        if (oldExpl == null)
            throw new IllegalStateException("no copy for oid "+oldOid+" found");
        return oldExpl.getObjectID();
    }

    public void addOldToNewContext(long oldOid, Identifiable copy) {
        Identifiable prevCopy = copiesByOid.put(oldOid, copy);
        // Recording the same copy again passes. With assertions enabled, a different copy for the
        // same old ID fails the assertion, but that copy has already replaced the earlier one in
        // the map.
        assert prevCopy == null || prevCopy == copy;
    }
}
