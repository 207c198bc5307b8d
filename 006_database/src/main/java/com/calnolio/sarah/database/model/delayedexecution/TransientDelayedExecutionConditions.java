package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.server.session.SessionManager;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps all neccessary conditions that need to be satisfied before delayed execution tasks can be run.
 */
class TransientDelayedExecutionConditions {

  /**
   * Both flags are fixed at construction. Only the login count is read at check time.
   */
  private final boolean enabled;
  private final boolean requireNoUserLoggedIn;

  /**
   * Creates a new TransientDelayedExecutionConditions object.
   * @param enabled            indicates if delayed execution is globally enabled
   * @param requireNoUserLoggedIn   indicates if no user should be logged in for task execution
   */
  TransientDelayedExecutionConditions(boolean enabled, boolean requireNoUserLoggedIn) {
    this.enabled = enabled;
    this.requireNoUserLoggedIn = requireNoUserLoggedIn;
  }

  /**
   * Indicates if delayed execution is enabled globally and if all conditions are satisfied for the given key.
   * @param userObjectID the model key to check
   * @return true if delayed execution is globally enabled and if all conditions are satisfied
   */
  boolean appliesTo(@NotNull ModelKey userObjectID) {
    // When disabled, the result is false and the session lookup is skipped entirely.
    if (!enabled) {
      return false;
    } else {
      return isSatisfied(userObjectID);
    }
  }

  /**
   * Indicates if all conditions are satisfied for current task execution.
   * @param userObjectID the model key to check
   * @return true if all conditions are satisfied
   */
  private boolean isSatisfied(@NotNull ModelKey userObjectID) {
    // When no logout is required, this is true without asking the session manager.
    return !requireNoUserLoggedIn || noUserLoggedIn(userObjectID);
  }

  private boolean noUserLoggedIn(@NotNull ModelKey userObjectID) {
    // The login count is read on every call, so the answer can change between two checks of the
    // same key.
    return SessionManager.instance().numberOfUserCurrentlyLoggedInFor(userObjectID) == 0;
  }
}
