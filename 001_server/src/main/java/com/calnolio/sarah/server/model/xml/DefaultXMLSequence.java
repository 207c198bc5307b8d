/*
 * Runs a tree of backup or restore steps: a subclass supplies its own steps through
 * doExecuteRestore and doExecuteBackup, and children run afterwards in the order they were added.
 * Each execute method first calls the step method until it reports completion, then works through
 * the children, removing each one from the front once it is finished. A restore can pause whenever
 * the context reports new model access. Because completed and the remaining children persist on
 * the object, the next call resumes where the last one stopped. A status with progress counts is
 * reported before each child runs.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.util.status.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ln.base_data.exception.LNCheckedException;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Default implementation for XMLSequence. Children XMLSequence objects can be added by calling
 * addSequence(XMLSequence). The sequence is executed in the same order in which they are added.
 */
public abstract class DefaultXMLSequence implements XMLSequence {
   /**
    * The children still pending; finished children are removed from the front, so this list only
    * shrinks during execution.
    */
   private final List<XMLSequence> children = new ArrayList<>();
   private final String sequenceName;
   /**
    * Set once the own steps are done and never reset, so those steps run at most to completion
    * once per instance.
    */
   private volatile boolean completed = false;

   public DefaultXMLSequence(String sequenceName) {
      this.sequenceName = sequenceName;
   }

   /**
    * Null entries in the array are skipped by addSequence.
    */
   public DefaultXMLSequence(String sequenceName, XMLSequence[] children) {
      this.sequenceName = sequenceName;
      for (XMLSequence child : children) {
         addSequence(child);
      }
   }

   /**
    * Returns "" when the sequence was built with a null name.
    */
   public String getName() {
      return Objects.requireNonNullElse(sequenceName, "");
   }

   public final void addSequence(XMLSequence sequence) {
      if (sequence != null) {
         children.add(sequence);
      }
   }

   /**
    * True only when the own steps are complete and every child has been removed.
    */
   public final boolean isFinished() {
      return children.isEmpty() && completed;
   }

   /**
    * Returns early after any step that leaves the context reporting new model access, either the
    * sequence's own step or a child's. The caller must call again to continue; completed and the
    * children list carry the progress over.
    */
   public final void executeRestore(RestoreContext restoreContext, RestoreFile restoreFile)
         throws LNCheckedException, IOException {
      while (!completed) {
         completed = doExecuteRestore(restoreContext, restoreFile);
         if (restoreContext.isNewModelAccess()) {
            return;
         }
      }
      executeChildren(restoreContext, sequence -> {
         Logger.debug("XML Sequence",
               Text.valueOf("executing restore for XML sequence '" + sequence.getName() + "'"));
         sequence.executeRestore(restoreContext, restoreFile);
         return restoreContext.isNewModelAccess();
      });
   }

   /**
    * Backup never pauses: the action always returns false, so every child runs until it is
    * finished.
    */
   public final void executeBackup(XMLSequence.BackupContext backupContext, BackupFile backupFile)
         throws LNCheckedException, IOException {
      while (!completed) {
         completed = doExecuteBackup(backupContext, backupFile);
      }
      executeChildren(backupContext, sequence -> {
         Logger.debug("XML Sequence",
               Text.valueOf("executing backup for XML sequence '" + sequence.getName() + "'"));
         sequence.executeBackup(backupContext, backupFile);
         return false;
      });
   }

   /**
    * execute one step of the restore functionality.
    *
    * @return true, if the restore functionality is complete
    */
   protected abstract boolean doExecuteRestore(RestoreContext restoreContext,
         RestoreFile restoreFile) throws IOException, LNCheckedException;

   /**
    * execute one step of the backup functionality.
    * @return true, if the backup functionality is complete
    */
   protected abstract boolean doExecuteBackup(BackupContext backupContext, BackupFile backupFile)
         throws IOException, LNCheckedException;

   /**
    * totalStepCount is taken when this call begins, so progress is counted from that point. With 3
    * children, statuses go 0/3, 1/3 and 2/3. If a restore resumes with 2 children left, counting
    * restarts at 0/2.
    */
   private void executeChildren(Context context, MasterXMLSequence.SequenceAction action)
         throws IOException, LNCheckedException {
      int totalStepCount = children.size();
      while (!isFinished()) {
         XMLSequence currentSequence = children.get(0);
         context.statusChanged(
               new Status(Text.safeValueOf(currentSequence.getName()), totalStepCount - children.size(),
                     totalStepCount, Text.safeValueOf(currentSequence.getName())));
         // The action is repeated until the child reports finished, because a child's own execute
         // call can return before it is done.
         while (!currentSequence.isFinished()) {
            if (action.execute(currentSequence)) {
               return;
            }
         }
         // A child is removed only after it has finished, so a paused child stays at the front and
         // is resumed first.
         children.remove(0);
      }
   }
}
