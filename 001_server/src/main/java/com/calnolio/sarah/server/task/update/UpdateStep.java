/*
 * A unit of update work that can be undone, looked up for rollback by the phase it reports.
 */
package com.calnolio.sarah.server.task.update;

import java.io.IOException;

public interface UpdateStep {
    /**
     * Fallback for phases that have no registered step; its rollback does nothing.
     */
    UpdateStep NOOP = new UpdateStep() {
        @Override
        public UpdatePhase getUpdatePhase() {
            return UpdatePhase.NONE;
        }

        @Override
        public void rollback() {
        }
    };

    UpdatePhase getUpdatePhase();

    void rollback() throws IOException;

}
