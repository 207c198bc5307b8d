/*
 * Each test builds TaskState instances from the state constants. One test checks which transitions
 * each state offers, and the other checks what the reopen pseudo-state resolves to.
 */
package com.calnolio.sarah.shared.datamodel.task;

import static com.calnolio.sarah.shared.datamodel.task.TaskState.FAKE_STATE_REOPENED;
import static com.calnolio.sarah.shared.datamodel.task.TaskState.STATE_FINISHED;
import static com.calnolio.sarah.shared.datamodel.task.TaskState.STATE_IN_PROCESS;
import static com.calnolio.sarah.shared.datamodel.task.TaskState.STATE_OPENED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Which state a task may move to from each state, and what a "reopen" stands for.
 */
class TaskStateTest
{
    /**
     * Collects the four availability checks into one list, so each state is verified with a single
     * equality.
     */
    private static List<Boolean> offers(byte state)
    {
        TaskState s = new TaskState(state);
        return List.of(s.isToOpenAvailable(), s.isToInProcessAvailable(), s.isToFinishedAvailable(),
            s.isToReopenAvailable());
    }

    @Test
    void eachStateOffersOnlyItsTransitions()
    {
        // open, in process, finished, reopen
        assertEquals(List.of(false, true, true, false), offers(STATE_OPENED));
        assertEquals(List.of(false, false, true, true), offers(STATE_IN_PROCESS));
        assertEquals(List.of(false, false, false, true), offers(STATE_FINISHED));
        // A byte outside the known constants is refused when the state is built.
        assertThrows(IllegalArgumentException.class, () -> new TaskState((byte) 7));
    }

    @Test
    void reopeningLeadsBackToTheOtherUnfinishedState()
    {
        // The reopen pseudo-state, asked from opened, delegates to in process, and asked from in
        // process, delegates to opened.
        TaskState reopen = new TaskState(FAKE_STATE_REOPENED);
        assertArrayEquals(new TaskState[] { new TaskState(STATE_IN_PROCESS) },
            reopen.getDelegateTaskStates(new TaskState(STATE_OPENED)));
        assertArrayEquals(new TaskState[] { new TaskState(STATE_OPENED) },
            reopen.getDelegateTaskStates(new TaskState(STATE_IN_PROCESS)));

        TaskState finished = new TaskState(STATE_FINISHED);
        // A real state asked about reopen delegates only to itself.
        assertArrayEquals(new TaskState[] { finished }, finished.getDelegateTaskStates(reopen));
    }
}
