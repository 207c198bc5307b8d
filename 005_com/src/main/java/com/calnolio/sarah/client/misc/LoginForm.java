package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.ServerException;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the failed logins per user name and locks a user name for a while after repeated failures (failures on the
 * server's side do not count): from the third failure on, the next login is possible only after 30 seconds more for every further failure (at most 5 minutes).
 * Its panel tells about the lock of the user name that is being entered.
 */
class LoginForm {

    /**
     * Failures a user name may have before it gets locked.
     */
    private static final int FREE_FAILURES = 2;
    private static final long LOCK_STEP_MILLIS = 30_000L;
    private static final long MAX_LOCK_MILLIS = 300_000L;

    private static final List<LNAuthenticateException.ErrorType> TECHNICAL_ERRORS = List.of(
            LNAuthenticateException.ErrorType.TECHNICAL_ERROR, LNAuthenticateException.ErrorType.INTERNAL,
            LNAuthenticateException.ErrorType.SERVER_ERROR, LNAuthenticateException.ErrorType.SERVER_NOT_RUNNING,
            LNAuthenticateException.ErrorType.UNAVAILABLE, LNAuthenticateException.ErrorType.SERVER_BLOCKED);

    private final Map<String, FailedLogins> failedLogins = new HashMap<>();
    private final LNPanel panel = new LNPanel(new BorderLayout());
    private final MultiLineLabel lockLabel = new MultiLineLabel();
    private final Timer refreshTimer = new Timer(1000, event -> updatePanel());

    @Nullable
    private String trackedUser;

    LoginForm() {
        panel.add(lockLabel, BorderLayout.CENTER);
        panel.setVisible(false);
    }

    /**
     * @return the panel that tells about the lock of the user name being entered.
     */
    LNPanel getPanel() {
        return panel;
    }

    /**
     * Counts a failed login of the user name and locks the name if it failed too often.
     */
    synchronized void registerFailedLogin(@NotNull Name userName, @NotNull ServerException cause) {
        if (isTechnicalFailure(cause)) {
            return;
        }
        FailedLogins failures = failedLogins.computeIfAbsent(key(userName), key -> new FailedLogins());
        failures.count++;
        int lockSteps = failures.count - FREE_FAILURES;
        failures.lockedUntil = lockSteps > 0
                ? System.currentTimeMillis() + Math.min(LOCK_STEP_MILLIS * lockSteps, MAX_LOCK_MILLIS)
                : 0L;
        LNSwingUtilities.invokeLater(this::updatePanel);
    }

    /**
     * Forgets the failures of the user name, e.g. after a successful login.
     */
    synchronized void registerSuccessfulLogin(@NotNull Name userName) {
        failedLogins.remove(key(userName));
        LNSwingUtilities.invokeLater(this::updatePanel);
    }

    synchronized boolean isLocked(@NotNull Data<?> userName) {
        return getRemainingLockSeconds(userName) > 0;
    }

    /**
     * @return the seconds until the user name may log in again, 0 if it is not locked.
     */
    synchronized long getRemainingLockSeconds(@NotNull Data<?> userName) {
        FailedLogins failures = failedLogins.get(key(userName));
        if (failures == null) {
            return 0L;
        }
        long remainingMillis = failures.lockedUntil - System.currentTimeMillis();
        return remainingMillis <= 0 ? 0L : (remainingMillis + 999L) / 1000L;
    }

    /**
     * Lets the panel tell about the lock of the given user name, the one being entered.
     */
    synchronized void trackUser(@NotNull Name userName) {
        trackedUser = key(userName);
        LNSwingUtilities.invokeLater(this::updatePanel);
    }

    private void updatePanel() {
        long remainingSeconds;
        synchronized (this) {
            FailedLogins failures = trackedUser == null ? null : failedLogins.get(trackedUser);
            long remainingMillis = failures == null ? 0L : failures.lockedUntil - System.currentTimeMillis();
            remainingSeconds = remainingMillis <= 0 ? 0L : (remainingMillis + 999L) / 1000L;
        }
        if (remainingSeconds > 0) {
            lockLabel.setText(UITextBlock.textDE("Die Anmeldung ist fehlgeschlagen.\nDie nächste Anmeldung ist in %1 Sekunden möglich.")
                    .param("%1", remainingSeconds)
                    .build());
            panel.setVisible(true);
            if (!refreshTimer.isRunning()) {
                refreshTimer.start();
            }
        } else {
            panel.setVisible(false);
            refreshTimer.stop();
        }
    }

    /**
     * @return whether the login failed for a reason on the server's side, which does not count as a failure of
     *         the user name.
     */
    private static boolean isTechnicalFailure(@NotNull ServerException cause) {
        String errorCode = cause.getErrorCode();
        return TECHNICAL_ERRORS.stream().anyMatch(type -> type.toString().equals(errorCode));
    }

    private static String key(@NotNull Data<?> userName) {
        return userName.toString().trim().toLowerCase();
    }

    private static final class FailedLogins {
        private int count;
        private long lockedUntil;
    }
}
