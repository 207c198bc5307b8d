/*
 * Runs a queue of XMLSequence steps for one model as a single restore or backup. It reports
 * progress as a position out of a total and times each step. Sequences are queued with addSequence
 * and leave the head of the queue only once they report finished. executeRestore and executeBackup
 * fix the total, then give runSequences an action that advances the head sequence one call at a
 * time. A restore stops early, leaving the current sequence at the head, once the context reports
 * new model access. Per-sequence durations collect in a static map shared by all instances, and
 * getRestoreDurations drains it.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.util.status.Status;

import java.io.IOException;
import java.time.Clock;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

public class MasterXMLSequence implements XMLSequence {

    /**
     * Shared across instances and guarded by synchronizing on the map itself. Keys are
     * toString@name and values are summed milliseconds.
     */
    private static final Map<String, Long> restoreDurations = new HashMap<>();

    private final Deque<XMLSequence> sequences = new ArrayDeque<>();
    private final ModelKey modelKey;
    private final Clock clock = Clock.systemDefaultZone();
    private int totalCount;
    private int doneCount;

    public MasterXMLSequence(final ModelKey modelKey) {
        this.modelKey = modelKey;
    }

    @Override
    public String getName() {
        return modelKey.toString();
    }

    /**
     * Returns a snapshot and clears the map under the same lock, so each recorded duration is
     * handed out exactly once. Backups are recorded here too.
     */
    public static Map<String, Long> getRestoreDurations() {
        synchronized (restoreDurations) {
            final HashMap<String, Long> copyMap = new HashMap<>(restoreDurations);
            restoreDurations.clear();
            return copyMap;
        }
    }


    /**
     * Adds a sequence to the master sequence. Does nothing if the sequence is null
     */
    public final void addSequence(final XMLSequence sequence) {
        if (sequence != null) {
            sequences.add(sequence);
        }
    }

    @Override
    public final boolean isFinished() {
        return sequences.isEmpty();
    }

    @Override
    public final void executeRestore(final RestoreContext context, final RestoreFile file) throws LNCheckedException, IOException {
        // The total is the queue length at the start of this run.
        totalCount = sequences.size();
        runSequences(context,
                UIText.textDE("Datenbank '%1' importieren").param("%1", (Data) modelKey.getOriginalModelKey().getName()).build(),
                sequence -> {
                    Logger.debug("XML Sequence", Text.valueOf("executing restore in master for XML sequence '"+ sequence.getName() +"'"));
                    sequence.executeRestore(context, file);
                    // Returning true makes runSequences stop immediately, once the restore has
                    // given the context new model access.
                    return context.isNewModelAccess();
                });
    }

    @Override
    public final void executeBackup(final BackupContext context, final BackupFile file) throws LNCheckedException, IOException {
        totalCount = sequences.size();
        runSequences(context, UIText.textDE("Datenbank '%1' exportieren").param("%1", (Data) modelKey.getName()).build(), sequence -> {
            Logger.debug("XML Sequence", Text.valueOf("executing backup in master for XML sequence '"+ sequence.getName() +"'"));
            sequence.executeBackup(context, file);
            // Backups never stop early, so every queued sequence runs to completion.
            return false;
        });
    }

    /**
     * Runs the queued sequences in order, reporting progress and recording each sequence's duration.
     * Stops early when the action returns true.
     */
    private void runSequences(final Context context, @NotNull final UIText barText, final SequenceAction sequenceAction) throws LNCheckedException, IOException {
        while (!isFinished()) {
            final XMLSequence nextSequence = sequences.getFirst();
            // Combines toString and the name, so two sequences with the same name but different
            // identities are timed separately.
            final String key = nextSequence.toString() + "@" + nextSequence.getName();
            long bef = clock.millis();
            // Shows a 1-based position. With doneCount 0 and three queued sequences, the status
            // reads step 1 of 3.
            context.statusChanged(new Status(barText, doneCount + 1, totalCount, Text.safeValueOf(nextSequence.getName())));
            // The action is called repeatedly until the sequence reports finished, because one
            // call may cover only part of its work.
            while (!nextSequence.isFinished()) {
                if (sequenceAction.execute(nextSequence)) {
                    // Returning here skips removal, the count increment and the duration record,
                    // so the interrupted sequence stays at the head.
                    return;
                }
            }
            sequences.removeFirst();
            doneCount++;
            long runTime = clock.millis() - bef;
            synchronized (restoreDurations){
                // Sums with any earlier entry: 120 ms and then 80 ms under the same key store 200.
                restoreDurations.compute(key, (s, l) -> l == null ? runTime : l + runTime);
            }
        }
    }

    /**
     * Runs one step of the given sequence. Returning true aborts the whole run.
     */
    interface SequenceAction {

        boolean execute(XMLSequence sequence) throws IOException, LNCheckedException;
    }

}
