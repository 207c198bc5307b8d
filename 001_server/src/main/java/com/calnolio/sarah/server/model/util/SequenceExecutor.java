package com.calnolio.sarah.server.model.util;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Executes a bunch of sequences in order. If execution of a sequence fails, no
 * further sequences are executed and the failed sequence as well as all
 * previously executed sequences are undone.
 */
public final class SequenceExecutor {

	private final List<Sequence> sequences = new ArrayList<>();

	public void addSequence(Sequence sequence) {
		sequences.add(sequence);
	}

	public void execute() throws SequenceExecuteException {
		for (int i = 0; i < sequences.size(); i++) {
			try {
				sequences.get(i).execute();
			} catch (Exception e) {
				// Index i is the failed sequence. It is undone too, then the earlier ones in
				// reverse order.
				undoExecuted(i);
				throw new SequenceExecuteException(e);
			}
		}
		try {
			// Cleanup runs in reverse order, and only when every sequence executed.
			for (int i = sequences.size() - 1; i >= 0; i--) {
				sequences.get(i).cleanup(true);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void undoExecuted(int executed) {
		for (int i = executed; i >= 0; i--) {
			try {
				sequences.get(i).undo();
				sequences.get(i).cleanup(false);				
			} catch (Exception e) {
				// An undo failure is only logged, so the remaining sequences still get undone.
				Logger.fatal(Text.safeValueOf(
						"error while undoing sequence '" + sequences.get(i).getClass().getSimpleName() + "'"), e);
			}
		}
	}

}
