/*
 * After each write access, checks two database limits on a pool thread and sends critical email
 * notifications when a limit is crossed: how much of the technical ID range is used, and how large
 * the base revision count has grown. triggerChecks reads the transaction log and meta data and
 * hands both to each check in list order. Each check keeps its own atomic state between calls, so
 * one checker instance remembers the last values it saw across all later transactions. State
 * changes run in synchronized methods. Emails go out from separate pool tasks that read
 * configuration from ServerConfig at send time, and nothing is sent unless global sending and the
 * per-type setting are both on.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.sarah.server.config.email.EmailNotificationConfig;
import com.calnolio.sarah.server.config.email.RevisionStackEmailNotificationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.misc.CriticalEmailNotification;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import ln.base_concurrency.ThreadPool;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccess.TxnLogData;
import ln.imdb.DatabaseAccess.TxnMetaData;
import ln.imdb.WriteAccess;
import ln.imdb.module.ModuleKey;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains checks of the limits of the database, such as the technical ID (LnId) limit
 * or the size of the revision stack.
 */
final class DatabaseLimitChecker implements SarahDatabaseAccessExecutionHandler.TriggerChecks {
	
	/**
	 * Both checks run in this order inside one pool task, and each keeps state across calls, so
	 * these instances live as long as this checker.
	 */
	private final List<LimitCheck> checks = List.of(
			new RevisionStackLimitCheck(),
			new TechnicalIdLimitCheck()
	);
	
	@Override
	public void triggerChecks(@NotNull DatabaseAccess access, @NotNull ModuleKey dbKey) {
		// Only write accesses are checked; read accesses return without scheduling anything.
		if (!(access instanceof WriteAccess)) {
			return;
		}
		
		// The log and meta data are read on the calling thread before submitting, so the pool task
		// works on values taken at trigger time; each check skips itself when its input is null.
		var txnLogData = access.getTransactionLogData();
		var txnMetaData = access.getTransactionMetaData();
		ThreadPool.getInstance().submit(() -> {
			for (var c : checks) {
				c.run(txnLogData, txnMetaData, dbKey);
			}
		});
	}
	
	private interface LimitCheck {
		void run(@Nullable TxnLogData txnLogData, @Nullable TxnMetaData txnMetaData, @NotNull ModuleKey dbKey);
	}
	
	private static class TechnicalIdLimitCheck implements LimitCheck {
		/**
		 * Integer point 80 % of the way from the first to the last technical ID. The span is
		 * computed as a long so the subtraction cannot overflow int, and the division comes before
		 * the multiplication: with first 0 and last 1,099, the span 1,099 / 100 = 10 gives 800.
		 */
		private final static int lnid80Threshold = (int) (Transaction.getFirstLnid() + ((long) Transaction.getLastLnid() - Transaction.getFirstLnid()) / 100 * 80);
		private final static int lnid95Threshold = (int) (Transaction.getFirstLnid() + ((long) Transaction.getLastLnid() - Transaction.getFirstLnid()) / 100 * 95);
		
		/**
		 * 86,400,000 ms, which still fits in int, so the product does not overflow before it is
		 * widened to long.
		 */
		private final static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
		
		/**
		 * Starts at Integer.MIN_VALUE so the first ID seen is treated as new.
		 */
		private final AtomicInteger lastLnid = new AtomicInteger(Integer.MIN_VALUE);
		/**
		 * Level last reached; an email task is scheduled only when this changes to the 80 % or 95
		 * % level.
		 */
		private final AtomicReference<TechnicalIdLevel> notifiedLevel = new AtomicReference<>(TechnicalIdLevel.NONE);
		/**
		 * Send times per level start at 0, so the one-day window never holds back the first email
		 * of a level.
		 */
		private final AtomicLong lastLnid95EmailTime = new AtomicLong();
		private final AtomicLong lastLnid80EmailTime = new AtomicLong();
		
		@Override
		public void run(@Nullable TxnLogData txnLogData, @Nullable TxnMetaData txnMetaData, @NotNull ModuleKey dbKey) {
			if (txnLogData == null) {
				return;
			}
			onLastLnidChanged(dbKey, txnLogData.getLastLnId());
		}
		
		private synchronized void onLastLnidChanged(@NotNull ModuleKey dbKey, int newLastLnid) {
			// Only a growing last ID is evaluated; equal or smaller values leave both the stored
			// ID and the level unchanged.
			if (newLastLnid <= lastLnid.get()) {
				return;
			}
			
			updateLnidLevel(dbKey, newLastLnid);
		}
		
		private synchronized void updateLnidLevel(@NotNull ModuleKey dbKey, int newLastLnid) {
			lastLnid.set(newLastLnid);
			// Above the 95 % point the 95 % level is taken, and between the two points the 80 %
			// level. Otherwise the level goes back to NONE, so a later rise schedules an email
			// again.
			if (newLastLnid > lnid95Threshold) {
				// markLevelNotified returns true when the level was already set, so repeated
				// transactions at the same level schedule nothing. The task reads notifiedLevel
				// when it runs, not the level set here.
				if (!markLevelNotified(TechnicalIdLevel.LNID_95_PERCENT_USED)) {
					ThreadPool.getInstance().submit(() -> notifyLevel(dbKey, notifiedLevel.get()));
				}
			} else if (newLastLnid > lnid80Threshold) {
				if (!markLevelNotified(TechnicalIdLevel.LNID_80_PERCENT_USED)) {
					ThreadPool.getInstance().submit(() -> notifyLevel(dbKey, notifiedLevel.get()));
				}
			} else {
				notifiedLevel.set(TechnicalIdLevel.NONE);
			}
		}
		
		/**
		 * The two levels use separate time slots, so each level's email is limited to once per day
		 * on its own.
		 */
		private void notifyLevel(@NotNull ModuleKey dbKey, @NotNull TechnicalIdLevel resetTechnicalIdLevel) {
			if (!CriticalEmailNotification.isSendingEmailActivated() || !isEmailActivated()) {
				return;
			}
			
			switch (resetTechnicalIdLevel) {
				case LNID_95_PERCENT_USED:
					if (tryAcquireEmailSlot(lastLnid95EmailTime)) {
						CriticalEmailNotification.send(
								getRecipients(),
								UIText.DE("95 % der verfügbaren technischen IDs verbraucht"),
								UIText.textDE("95 % der verfügbaren technischen IDs in Ihrer Northwind-Datenbank '%1' wurden verbraucht. "
													  + "Bitte führen Sie umgehend eine Optimierung oder Reorganisation Ihrer Datenbank durch oder wenden Sie sich an Ihren Northwind-Administrator."
								).param("%1", Text.safeValueOf(dbKey.toString())).build());
					}
					// falls through: at 95 % the 80 % notification is sent as well
				case LNID_80_PERCENT_USED:
					if (tryAcquireEmailSlot(lastLnid80EmailTime)) {
						CriticalEmailNotification.send(
								getRecipients(),
								UIText.DE("80 % der verfügbaren technischen IDs verbraucht"),
								UIText.textDE("80 % der verfügbaren technischen IDs in Ihrer Northwind-Datenbank '%1' wurden verbraucht. "
													  + "Bitte führen Sie eine Optimierung oder Reorganisation Ihrer Datenbank durch oder wenden Sie sich an Ihren Northwind-Administrator."
								).param("%1", Text.safeValueOf(dbKey.toString())).build());
					}
					break;
				default:
					break;
			}
		}
		
		/**
		 * Claims the slot when at least a day has passed since the stored send time, then stores
		 * the current time. Synchronized so two tasks cannot both pass the check; a send 23 hours
		 * ago makes it return false.
		 */
		private synchronized boolean tryAcquireEmailSlot(@NotNull AtomicLong emailTime) {
			if (System.currentTimeMillis() - emailTime.get() < ONE_DAY_MILLIS) {
				return false;
			}			
			emailTime.set(System.currentTimeMillis());			
			return true;
		}

		/**
		 * Stores the new level and reports whether it already was that level.
		 */
		private synchronized boolean markLevelNotified(@NotNull TechnicalIdLevel currentLevel) {
			return notifiedLevel.getAndSet(currentLevel) == currentLevel;
		}
		
		private boolean isEmailActivated() {
			EmailNotificationConfig config = getConfig();
			
			return config.emailNotificationActivated();
		}
		
		@NotNull
		private String getRecipients() {
			EmailNotificationConfig config = getConfig();
			
			return config.emailRecipients();
		}
		
		@NotNull
		private EmailNotificationConfig getConfig() {
			return getNotificationConfig(EmailNotificationType.TECHNICAL_ID);
		}		
		
		private enum TechnicalIdLevel { NONE, LNID_80_PERCENT_USED, LNID_95_PERCENT_USED }
	}
	
	private static class RevisionStackLimitCheck implements LimitCheck {
		/**
		 * Starts at Integer.MIN_VALUE so the first base revision seen counts as an increase.
		 */
		private final AtomicInteger lastRevisionCount = new AtomicInteger(Integer.MIN_VALUE);
		/**
		 * Becomes THRESHOLD_EXCEEDED once a threshold fires; a reset email is sent only from that
		 * state.
		 */
		private final AtomicReference<RevisionStackState> stackState = new AtomicReference<>(RevisionStackState.NONE);
		
		@Override
		public void run(@Nullable TxnLogData txnLogData, @Nullable TxnMetaData txnMetaData, @NotNull ModuleKey dbKey) {
			if (txnMetaData == null) {
				return;
			}
			onBaseRevisionChanged(dbKey, txnMetaData.getBaseRevision());
		}
		
		private synchronized void onBaseRevisionChanged(@NotNull ModuleKey dbKey, int newRevisionCount) {
			// A reset is a drop to exactly 0 from a higher count: 1,500 then 0 resets, while 1,500
			// then 900 matches neither branch and leaves the stored count at 1,500.
			if (newRevisionCount == 0 && newRevisionCount < lastRevisionCount.get()) {
				onRevisionStackReset(dbKey);
			} else if (newRevisionCount > lastRevisionCount.get()) {
				onRevisionStackThreshold(dbKey, newRevisionCount);
			}
		}
		
		private synchronized void onRevisionStackReset(@NotNull ModuleKey dbKey) {
			lastRevisionCount.set(0);
			// compareAndSet makes the reset email and log happen once per exceeded state; a reset
			// without an earlier threshold only stores 0.
			if (stackState.compareAndSet(RevisionStackState.THRESHOLD_EXCEEDED,RevisionStackState.NONE)) {
				ThreadPool.getInstance().submit(() -> sendResetEmail(dbKey));
				Logger.info(TextBlock.safeValueOf("The revision stack in the database '" + dbKey + "' has been reset."));
			}
		}
		
		private synchronized void onRevisionStackThreshold(@NotNull ModuleKey dbKey, int newRevisionCount) {
			// getAndSet stores the new count and returns the old one, which is the lower bound of
			// the crossing test.
			int previousRevisionCount = lastRevisionCount.getAndSet(newRevisionCount);
			// A threshold fires when the count reaches or steps over it. Counts 999 then 1001
			// fire a threshold of 1000.
			if (getThresholds().stream().anyMatch(t -> t > previousRevisionCount && t <= newRevisionCount)) {
				stackState.set(RevisionStackState.THRESHOLD_EXCEEDED);
				// The task reads lastRevisionCount when it runs, so the email can show a later
				// count than the log line below.
				ThreadPool.getInstance().submit(() -> sendThresholdEmail(dbKey, lastRevisionCount.get()));
				Logger.warning(TextBlock.safeValueOf("The revision stack has reached " + newRevisionCount + " revisions in the database '" + dbKey + "'. " +
															 "Please reduce the system load by either canceling long-running read transactions or reducing the number of users logged in."));
			}
		}
		
		private void sendResetEmail(@NotNull ModuleKey dbKey) {
			// Nothing is sent unless global sending and the reset setting are both enabled.
			if (!CriticalEmailNotification.isSendingEmailActivated() || !isResetEmailActivated()) {
				return;
			}
			
			CriticalEmailNotification.send(
					getRecipients(),
					UIText.DE("Revision-Stack wurde zurückgesetzt"),
					UIText.textDE("Der Revision-Stack in Ihrer Northwind-Datenbank %1 wurde zurückgesetzt.")
							.param("%1", Text.safeValueOf(dbKey.toString()))
							.build());
		}
		
		private void sendThresholdEmail(@NotNull ModuleKey dbKey, int revisionCount) {
			if (!CriticalEmailNotification.isSendingEmailActivated() || !isThresholdEmailActivated()) {
				return;
			}
			
			CriticalEmailNotification.send(
					getRecipients(),
					UIText.textDE("Revision-Stack hat die Anzahl von %1 Revisionen erreicht")
							.param("%1", revisionCount)
							.build(),
					UIText.textDE("Der Revision-Stack hat die Anzahl von %1 Revisionen in Ihrer Northwind-Datenbank %2 erreicht. "
										  + "Bitte reduzieren Sie die Systemauslastung im Northwind.Server Administrator, indem Sie entweder langlaufende Lesetransaktionen abbrechen oder "
										  + "die Anzahl der angemeldeten Benutzer reduzieren.")
							.param("%1", revisionCount)
							.param("%2", Text.safeValueOf(dbKey.toString()))
							.build());
		}
		
		private boolean isThresholdEmailActivated() {
			RevisionStackEmailNotificationConfig config = getConfig();
			
			return config.emailNotificationActivated();
		}
		
		private boolean isResetEmailActivated() {
			RevisionStackEmailNotificationConfig config = getConfig();
			
			return config.resetEmailNotificationActivated();
		}
		
		@NotNull
		private List<Integer> getThresholds() {
			// Thresholds are read from the server config on every call, so a change applies to the
			// next check.
			RevisionStackEmailNotificationConfig config = getConfig();
			
			return config.thresholds();
		}
		
		@NotNull
		private String getRecipients() {
			RevisionStackEmailNotificationConfig config = getConfig();
			
			return config.emailRecipients();
		}
		
		@NotNull
		private RevisionStackEmailNotificationConfig getConfig() {
			EmailNotificationConfig config = getNotificationConfig(EmailNotificationType.REVISION_STACK);
			// The REVISION_STACK entry is expected to be the revision-stack subtype; anything else
			// throws ShouldNeverHappenException.
			if (config instanceof RevisionStackEmailNotificationConfig) {
				return (RevisionStackEmailNotificationConfig) config;
			} else {
				throw new ShouldNeverHappenException();
			}
		}		
		
		private enum RevisionStackState { NONE, THRESHOLD_EXCEEDED }
	}
	
	@NotNull
	private static EmailNotificationConfig getNotificationConfig(@NotNull EmailNotificationType notificationType) {
		// Looks up the per-type config on every call; nothing is cached here.
		return ServerConfig.getInstance().getEmailNotificationConfigManager().getConfig(notificationType);
	}	
}
