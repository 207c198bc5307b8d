/*
 * Polled abort flag for searches; EMPTY never reports an abort.
 */
package com.calnolio.sarah.server.misc;

public interface SearchAbortController {

    SearchAbortController EMPTY = new SearchAbortController() {
        @Override
        public boolean isAbort() {
            return false;
        }
    };

    boolean isAbort();
}
