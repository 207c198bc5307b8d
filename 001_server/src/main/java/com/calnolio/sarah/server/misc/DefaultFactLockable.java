/*
 * Wraps a Data value as a Lockable, so locks are keyed by that value. Equality and hashing come
 * from the wrapped value, and toString renders it for display. createLockingException builds a
 * German message that names the object and the user who holds the lock.
 */
package com.calnolio.sarah.server.misc;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.imdb.locking.LockOwner;
import ln.imdb.locking.Lockable;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

public class DefaultFactLockable implements Lockable {
    private final Data data;

    public DefaultFactLockable(@NotNull Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultFactLockable)) {
            return false;
        }

        DefaultFactLockable that = (DefaultFactLockable) o;
        // Two wrappers are equal exactly when their Data values are equal, so separately created
        // wrappers for the same value refer to the same lock.
        if (data != null ? !data.equals(that.data) : that.data != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public LockingException createLockingException(LockOwner lockOwner) {
        // %1 is replaced by the locked data value and %2 by the lock owner's name, wrapped as a
        // Name.
        return new LockingException(UITextBlock.textDE("Das Objekt '%1' ist bereits gesperrt durch den Benutzer '%2' und kann nicht bearbeitet werden!").
                param("%1", data).
                param("%2", Name.valueOf(lockOwner.getName())).
                build());
    }
}
