/*
 * Holds event-callback validatables until the database access ends. add marks each one invalid at
 * once, a commit marks every held entry valid again, and an abort calls abort on each. The set is
 * never cleared, so entries stay for later commits or aborts, and updateCompleted does nothing.
 */
package com.calnolio.sarah.server.modelaccess;

import com.calnolio.identifiable.server.modelaccess.EventCallback;
import com.calnolio.identifiable.shared.datamodel.EventCallbackValidatable;

import java.util.HashSet;
import java.util.Set;

public final class BlockingEventCallback implements EventCallback
{

    private final Set<EventCallbackValidatable> pendingCallbacks = new HashSet<>();

    @Override
    public void databaseAccessCommitted()
    {
        for (EventCallbackValidatable callback : pendingCallbacks) {
            callback.setValid(true);
        }
    }

    public void add(EventCallbackValidatable validatable)
    {
        // Invalidated even when already held; the HashSet then keeps a single entry.
        validatable.setValid(false);
        pendingCallbacks.add(validatable);
    }

    public boolean isEmpty()
    {
        return pendingCallbacks.isEmpty();
    }

    @Override
    public void updateCompleted(EventCallbackValidatable validatable)
    {

    }

    @Override
    public void databaseAccessAborted()
    {
        pendingCallbacks.forEach(EventCallbackValidatable::abort);
    }
}
