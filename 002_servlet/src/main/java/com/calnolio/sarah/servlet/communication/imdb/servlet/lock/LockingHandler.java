/*
 * Static helpers that lock and unlock model objects by object ID for a database user session, on
 * behalf of a given lock owner. Each single-ID call resolves the ID to its object and then calls
 * the session's lock or unlock with that owner. The set variants simply loop over the single-ID
 * methods.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.lock;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;

import java.util.Set;

import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockingException;

public final class LockingHandler {

  /**
   * Throwing here makes even reflective instantiation fail.
   */
  private LockingHandler() {
    throw new AssertionError("not meant to be instantiated!");
  }

  public static void acquireLocksOn(Set<Long> objectIDs, CalnoLioDatabaseUserSession session, LockOwner lockOwner) throws IdentifiableNotFoundException, LockingException {
    // If one lock fails, the loop stops with an exception and locks taken in earlier iterations
    // stay held, so callers must release them.
    for (Long objectID : objectIDs) {
      acquireLockOn(objectID, session, lockOwner);
    }
  }

  public static void releaseLocksOn(Set<Long> objectIDs,
                                    CalnoLioDatabaseUserSession session,
                                    LockOwner lockOwner) throws IdentifiableNotFoundException {
    // A missing object stops this loop too, leaving the remaining IDs locked.
    for (Long objectID : objectIDs) {
      releaseLockOn(objectID, session, lockOwner);
    }
  }

  public static void acquireLockOn(Long objectID, CalnoLioDatabaseUserSession session, LockOwner lockOwner) throws IdentifiableNotFoundException, LockingException {
    // A missing ID throws IdentifiableNotFoundException before the session is touched.
    Identifiable identifiable = IdentifiableManager.current().getIdentifiable(objectID);
    session.lock(identifiable, lockOwner);
  }

  public static void releaseLockOn(Long objectID, CalnoLioDatabaseUserSession session, LockOwner lockOwner) throws IdentifiableNotFoundException {
    Identifiable identifiable = IdentifiableManager.current().getIdentifiable(objectID);
    session.unlock(identifiable, lockOwner);
  }
}
