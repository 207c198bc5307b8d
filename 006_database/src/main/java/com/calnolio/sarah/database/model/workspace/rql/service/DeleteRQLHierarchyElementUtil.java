/*
 * Deletes a set of hierarchy elements in repeated passes. While each pass runs, the current
 * transaction carries a context flag that other code can read through
 * isWithinRQLHierarchyElementKillContext. The flag is set before the loop and removed in a finally
 * block, so it never outlives a pass, even when deleteElement throws. Between passes the flag is
 * briefly absent, because each recursive call sets it again.
 */
package com.calnolio.sarah.database.model.workspace.rql.service;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.LinkedHashSet;
import java.util.Set;

import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

public class DeleteRQLHierarchyElementUtil {

  private static final String CONTEXT_NAME = "rqlDeleteElementsContext";
  private static final String KILL_IN_PROGRESS_KEY = "isRQLHierarchyElementKillInProgress";

  public static boolean isWithinRQLHierarchyElementKillContext() {
    // Reads false whenever the flag is not set in the current transaction.
    return (Boolean) Transaction.current().getContext(CONTEXT_NAME, KILL_IN_PROGRESS_KEY, false);
  }

  /**
   * Deletes all deletable elements; repeats with the remaining ones as long as
   * a pass deleted anything. Returns the elements that could not be deleted.
   */
  static Set<RQLHierarchyElement> deleteElements(@NotNull Set<RQLHierarchyElement> elements) {
    Set<RQLHierarchyElement> remainingToProcess = new LinkedHashSet<>();
    try {
      Transaction.current().setContext(CONTEXT_NAME, KILL_IN_PROGRESS_KEY, Boolean.TRUE);
      for (RQLHierarchyElement element : elements) {
        // Both checks are read before any deletion in this pass's step, so an element already
        // marked as deleted, for example as a side effect of deleting an earlier one, is dropped
        // rather than retried.
        boolean elementMarkedAsDeleted = element.isElementMarkedAsDeleted();
        boolean elementDeletable = element.isElementDeletable();
        if (!elementMarkedAsDeleted && elementDeletable) {
          element.deleteElement();
        } else if (!elementMarkedAsDeleted) {
          remainingToProcess.add(element);
        }
      }
    } finally {
      Transaction.current().removeContext(CONTEXT_NAME, KILL_IN_PROGRESS_KEY);
    }
    // Recursion stops once a pass fails to shrink the set. For example, 5 elements with 2 deleted
    // recurse on 3; if the next pass deletes none, those 3 are returned. An empty input returns an
    // empty set immediately.
    if (elements.size() > remainingToProcess.size()) {
      return deleteElements(remainingToProcess);
    } else {
      return remainingToProcess;
    }
  }
}
