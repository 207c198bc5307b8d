/*
 * Models a task's workflow state as one byte, plus the list of states each real state may move to
 * next. The constructors run applyState, which fills changeableStates from a fixed transition
 * table, and the isTo...Available checks read that list. The reopened value is a pseudo-state: it
 * is stored without a transition list, shows the same name and symbol as opened, and
 * getDelegateTaskStates expands it into the real states it stands for. Equality and hashing use
 * only the state byte.
 */
package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.lisa.resources.SymbolOwner;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.ArrayUtil;

import org.jetbrains.annotations.NotNull;

public class TaskState implements Serializable, SymbolOwner {

    public static final byte STATE_OPENED = 0;
    public static final byte STATE_IN_PROCESS = 1;
    public static final byte STATE_FINISHED = 2;
    public static final byte FAKE_STATE_REOPENED = 3;

    private byte state;
    /**
     * Target states reachable from state, set only by applyState: opened gives in process and
     * finished, in process gives finished and reopened, and finished gives reopened only.
     */
    private byte[] changeableStates;

    public TaskState() {
        applyState(STATE_OPENED);
    }

    /**
     * Bytes 0 to 2 go through applyState; any other byte except the reopened value makes
     * applyState throw IllegalArgumentException.
     */
    public TaskState(byte taskState) {
        // the reopened state is kept as is, without any changeable states
        if (taskState == FAKE_STATE_REOPENED) {
            // changeableStates stays null here, because applyState has no case for the reopened
            // value and would throw.
            state = taskState;
        } else {
            applyState(taskState);
        }
    }

    public boolean isToOpenAvailable() {
        return ArrayUtil.contains(changeableStates, STATE_OPENED);
    }

    public boolean isToInProcessAvailable() {
        return ArrayUtil.contains(changeableStates, STATE_IN_PROCESS);
    }

    public boolean isToFinishedAvailable() {
        return ArrayUtil.contains(changeableStates, STATE_FINISHED);
    }

    public boolean isToReopenAvailable() {
        return ArrayUtil.contains(changeableStates, FAKE_STATE_REOPENED);
    }

    /**
     * Returns the array held by this instance, not a copy.
     */
    public byte[] getChangeableStates() {
        return changeableStates;
    }

    public byte byteValue() {
        return state;
    }

    @NotNull
    public UIText getStateName() {
        // Reopened uses the opened label, so the two states look the same in the UI; getStateData
        // and getSymbol follow the same mapping.
        switch (state) {
            case STATE_OPENED: return UIText.DE("nicht begonnen");
            case STATE_IN_PROCESS: return UIText.DE("in Arbeit");
            case STATE_FINISHED: return UIText.DE("beendet");
            case FAKE_STATE_REOPENED: return UIText.DE("nicht begonnen");
            default: throw new IllegalArgumentException("Illegal state: " + state);
        }
    }

    @NotNull
    public Data getStateData() {
        switch (state) {
            case STATE_OPENED: return (Data) UIText.DE("nicht begonnen");
            case STATE_IN_PROCESS: return (Data) UIText.DE("in Arbeit");
            case STATE_FINISHED: return (Data) UIText.DE("beendet");
            case FAKE_STATE_REOPENED: return (Data) UIText.DE("nicht begonnen");
            default: throw new IllegalArgumentException("Illegal state: " + state);
        }
    }

    @NotNull
    public Symbol getSymbol() {
        switch (state) {
            case STATE_OPENED: return Symbol.TASK_OPEN_16;
            case STATE_IN_PROCESS: return Symbol.TASK_IN_PROGRESS_16;
            case STATE_FINISHED: return Symbol.TASK_CLOSED_16;
            case FAKE_STATE_REOPENED: return Symbol.TASK_OPEN_16;
            default: throw new IllegalArgumentException("Illegal State: " + state);
        }
    }

    /**
     * For a real state this returns this state alone. For reopened it returns new opened and
     * in-process states, minus any one equal to fakeState. Example: on reopened with an in-process
     * argument the result is [opened]; with a finished argument nothing matches and both states
     * are returned.
     */
    public TaskState[] getDelegateTaskStates(TaskState fakeState) {
        if (state == FAKE_STATE_REOPENED) {
            TaskState[] states = new TaskState[] {
                    new TaskState(TaskState.STATE_OPENED),
                    new TaskState(TaskState.STATE_IN_PROCESS)
            };

            // the given state is not offered as a delegate
            if (ArrayUtil.contains(states, fakeState)) {
                states = (TaskState[]) ArrayUtil.removeFromArray(states, fakeState);
            }

            return states;
        } else {
            return new TaskState[]{ this };
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskState taskState = (TaskState) o;

        // Only the state byte counts, so two instances with the same state are equal however they
        // were built.
        if (state != taskState.state) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The state byte itself is the hash, which matches equals.
        return state;
    }

    /**
     * The switch runs before state is assigned, so an unknown byte throws before any field is set.
     */
    private void applyState(byte taskState) {
        switch (taskState) {
            case STATE_OPENED:
                changeableStates = new byte[] { STATE_IN_PROCESS, STATE_FINISHED };
                break;

            case STATE_IN_PROCESS:
                changeableStates = new byte[] { STATE_FINISHED, FAKE_STATE_REOPENED };
                break;

            case STATE_FINISHED:
                changeableStates = new byte[] { FAKE_STATE_REOPENED };
                break;

            default:
                throw new IllegalArgumentException("Unknown state: " + taskState);
        }

        state = taskState;
    }
}
