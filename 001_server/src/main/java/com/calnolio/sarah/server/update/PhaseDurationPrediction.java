package com.calnolio.sarah.server.update;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Predicts how long a phase of an update, backup or restore takes: from the duration and the size
 * (in bytes) of the last measured run of the phase, scaled to the current size.
 */
final class PhaseDurationPrediction {

    /**
     * Duration and size of the last measured run; -1 while none was measured.
     */
    private long measuredDurationMillis = -1L;
    private long measuredSize = -1L;

    private long currentSize = 0L;
    private long startTimeMillis = Long.MIN_VALUE;

    PhaseDurationPrediction() {
    }

    /**
     * Reads the last measured run from the element written by {@link #getXMLElement(String)}.
     */
    PhaseDurationPrediction(@NotNull LNElement element) {
        measuredDurationMillis = XMLUtil.getLong(element, "durationMillis", -1L);
        measuredSize = XMLUtil.getLong(element, "size", -1L);
    }

    void start() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Ends the phase and keeps its duration and size as the new measure.
     *
     * @return whether a new measure was taken, so the predictions should be saved
     */
    boolean end() {
        if (startTimeMillis == Long.MIN_VALUE || currentSize <= 0L) {
            return false;
        }
        measuredDurationMillis = System.currentTimeMillis() - startTimeMillis;
        measuredSize = currentSize;
        startTimeMillis = Long.MIN_VALUE;
        return true;
    }

    void updateCurrentSize(long bytes) {
        currentSize = bytes;
    }

    /**
     * @return the predicted duration of the phase in milliseconds
     * @throws PredictionUnavailableException if no run was measured yet or the size is not known
     */
    long getPredictedDuration() throws PredictionUnavailableException {
        if (measuredDurationMillis < 0L || measuredSize <= 0L || currentSize <= 0L) {
            throw new PredictionUnavailableException();
        }
        return (long) ((double) measuredDurationMillis * currentSize / measuredSize);
    }

    @NotNull
    LNElement getXMLElement(@NotNull String name) {
        LNElement element = new LNElement(name);
        element.setAttribute("durationMillis", XMLUtil.toString(measuredDurationMillis));
        element.setAttribute("size", XMLUtil.toString(measuredSize));
        return element;
    }
}
