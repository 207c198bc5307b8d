/*
 * Builds the content of a wait dialog for a running servlet request: a load warning, whether the
 * request reads or writes the database, how many other users are logged in, the elapsed time and
 * an optional automatic-abort countdown. The constructor reads the delayed-execution configuration
 * in setUpLayout and then starts a java.util.Timer, whose once-per-second ElapsedTimeTask posts
 * elapsed-time and countdown updates to the Swing event thread. Status reports arrive through
 * setRequestStatus and are also handled on the event thread, where they switch the abortable
 * state, the progress text and the countdown. Every change to the countdown that must be known
 * outside the dialog is sent in a ResetAutoAbortTask, which passes the new time in milliseconds,
 * or -1 to switch the abort off, to the servlet for all request IDs of the abort controller.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitDialogContent;
import com.calnolio.lisa.widgets.field.TimeField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.SchedulableServletRequestAbortController;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletRequestAbortController;
import com.calnolio.sarah.shared.communication.datamodel.DelayedExecutionConfigDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.datamodel.WorkspaceLicenseFilteredDataModel;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class  AbortableServletRequestPleaseWaitDialogContent
        extends PleaseWaitDialogContent {

    /**
     * Default allowance in seconds, replaced in setUpLayout by the configured maximum when the
     * automatic abort is enabled; it is also the step added by each click on the extend link.
     */
    private int abortSeconds = 30;

    /**
     * Remaining times of this many seconds or fewer are shown in red: 11 stays black, 10 turns
     * red.
     */
    private static final int redThresholdSeconds = 10;
    private static final UIText notAbortableText = UIText.DE("Die Aktion kann zurzeit nicht abgebrochen werden.");
    private static final UIText waitingText = UIText.DE("Warte auf Ausführung...");

    private final ServletRequestAbortController abortController;

    private final UIContext uiContext;

    private AutoAbortCountdown countdown;
    private Timer timer;
    private ElapsedTimeTask elapsedTask;
    private boolean autoAbortEnabled;
    private boolean abortable;
    private RequestStatus.Status lastStatus;
    /**
     * Allowance the countdown is rebuilt from on later WAITING or RUNNING states; it starts at the
     * field value of abortSeconds (30), is set to abortSeconds by startAutoAbort and grows with
     * each extension.
     */
    private volatile AtomicInteger remainingAbortTime = new AtomicInteger(abortSeconds);
    /**
     * Set by startAutoAbort and cleared by stopAutoAbort; the state handlers read it to decide
     * whether to rebuild the countdown.
     */
    private volatile boolean autoAbortActive = false;

    /**
     * The label update is posted to the event thread, whichever thread delivers the data model
     * event.
     */
    private final DataModelListener dataModelListener = event ->
            SwingUtilities.invokeLater(this::updateUsersLoggedIn);

    private final LNLabel readLabel = createReadLabel();
    private final LNLabel writeLabel = createWriteLabel();

    private final LNLabel abortTimeCaption = LNLabel.createCaption(UIText.DE("Zeit bis zum automatischen Abbruch:"));
    private final LNLabel autoAbortDisabledLabel = LNLabel.createText(UIText.DE("Der automatische Abbruch ist deaktiviert."));
    private final LNLabel otherUsersLabel = LNLabel.createEmptyText();
    private final TimeField elapsedTimeField = new TimeField(Time.valueOf(0L), true);
    private final TimeField remainingTimeField = new TimeField(true);

    private final LNHyperlink extendLink = new LNHyperlink(UIText.DE("Abbruchzeit verlängern"));
    private final LNHyperlink activateAutoAbortLink = new LNHyperlink(UIText.DE("Automatischen Abbruch aktivieren"));
    private final LNHyperlink deactivateAutoAbortLink = new LNHyperlink(UIText.DE("Automatischen Abbruch deaktivieren"));

    private final LNButton runLaterButton = new LNButton(UIText.DE("Später ausführen"));

    /**
     * Creates a new {@link PleaseWaitDialogContent} displaying the specified
     * title, with an abort button that calls the specified {@link Runnable}
     * when clicked.
     *
     * @param abortRunnable the <code>Runnable</code> to call when the dialog
     *                      is aborted
     * @return the new <code>PleaseWaitDialogContent</code> object
     */
    public static AbortableServletRequestPleaseWaitDialogContent create(@NotNull final Data title,
                                                               @Nullable final Runnable abortRunnable,
                                                               @NotNull final ServletRequestAbortController abortController,
                                                               final UIContext uiContext) {
        return new AbortableServletRequestPleaseWaitDialogContent(title, abortRunnable, abortController, uiContext);
    }

    private AbortableServletRequestPleaseWaitDialogContent(@NotNull final Data title,
                                                  @Nullable final Runnable abortRunnable,
                                                  @NotNull final ServletRequestAbortController abortController,
                                                  final UIContext uiContext) {
        // setUpLayout must run before startTimer, because it sets autoAbortEnabled and
        // abortSeconds; if the order were swapped, startTimer would see false and no countdown
        // would start.
        super(title, abortRunnable, abortController);
        this.abortController = abortController;
        this.uiContext = uiContext;
        setUpLayout(title);
        startTimer();
    }

    /**
     * Cancelling does nothing while the request is not abortable, for example after SUCCEEDED;
     * otherwise it goes through the confirming abort.
     */
    protected void onCancel() {
        if (abortable) {
            abort();
        }
    }

    /**
     * Adds the link and button listeners and the data model listener; deregisterListeners removes
     * only the data model listener.
     */
    protected void registerListeners() {
        bindActions();
    }

    protected void deregisterListeners() {
        DataModelAccess.removeDataModelListener(
                DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class),
                dataModelListener);
    }

    @Override
    protected void abort() {
        // The inherited abort runs only if the user confirms the yes/no dialog.
        if (LNOptionPane.showYesNoDialog(mainPanel, UIText.DE("Abbruch bestätigen"), UIText.DE("Möchten Sie die Aktion wirklich abbrechen?"))) {
            super.abort();
        }
    }

    protected void onClose() {
        // Cancelling the timer stops ElapsedTimeTask, so no more elapsed-time or countdown updates
        // are posted.
        if (timer != null) timer.cancel();
    }

    private void setUpLayout(final @NotNull Data text) {
        final MapDataModel model = DataModelAccess.get(DelayedExecutionConfigDataModelGenerator.class);
        // The configured maximum is only read when the automatic abort is enabled; otherwise the
        // default of 30 seconds remains.
        autoAbortEnabled = (Boolean) model.get("dialogAutomaticCancelOptionEnabled");
        if (autoAbortEnabled) {
            abortSeconds = ((NaturalFormattedNumber) model.get("dialogMaxTransactionTime")).intValue();
        }
        final FormLayout formLayout = mainPanel.getFormLayout();
        // Adds the lock information at row 1 and the elapsed-time panel at row 2 of the main form.
        formLayout.add(
                0, 1,
                buildLockInfoPanel(),
                FormLayout.HORIZONTAL_FILL);
        formLayout.add(
                0, 2,
                buildElapsedTimePanel(),
                FormLayout.HORIZONTAL_FILL);
        // The run-later button appears only when the controller can schedule delayed execution and
        // the configuration allows it; because of the short-circuit, the config flag is not read
        // for other controllers.
        if (abortController instanceof SchedulableServletRequestAbortController
                && (Boolean) model.get("delayedExecutionEnabled")) {
            // Puts runLaterButton and the abort button side by side in a separate bar, aligned
            // right, as a new row of the content pane.
            final JPanel buttonPanel = new JPanel();
            final VerticalFormFlowLayout contentPaneLayout = (VerticalFormFlowLayout) contentPane.getLayout();
            final HorizontalFormFlowLayout buttonBarLayout = HorizontalFormFlowLayout.createEmbeddedDefault(buttonPanel);
            buttonBarLayout.addColumn(runLaterButton, HorizontalFormFlowLayout.EAST);
            buttonBarLayout.addColumn(abortButton, HorizontalFormFlowLayout.EAST);
            contentPaneLayout.addRow(buttonPanel, VerticalFormFlowLayout.EAST);
        }
        formLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        // The message is set and the user count is filled in before the first status arrives.
        setMessage(text);
        updateUsersLoggedIn();
        // The read/write labels stay hidden until the first status report, and the auto-abort
        // controls stay hidden until startAutoAbort or stopAutoAbort picks the visible pair.
        hideAutoAbortControls();
    }

    private LNPanel buildLockInfoPanel() {
        final LNLabel dbAccessCaption = LNLabel.createCaption(UIText.DE("Datenbankzugriff:"));
        final LNLabel otherUsersCaption = LNLabel.createCaption(UIText.DE("Weitere angemeldete Benutzer:"));
        final LNLabel warningIconLabel = LNLabel.createEmptyText();
        warningIconLabel.setSymbol(Symbol.WARNING_24);
        final LNPanel result = new LNPanel();
        final FormLayout layout = FormLayout.createEmbeddedDefault(result);
        layout.add(0, 1, warningIconLabel, FormLayout.EAST);
        layout.add(1, 1, 2, 1, buildWarningLabel(), FormLayout.HORIZONTAL_FILL);
        layout.add(1, 2, dbAccessCaption);
        layout.add(2, 2, readLabel, FormLayout.WEST);
        // readLabel and writeLabel share one cell; updateReadWriteLabels keeps exactly one of them
        // visible.
        layout.add(2, 2, writeLabel, FormLayout.WEST);
        layout.add(1, 3, otherUsersCaption);
        layout.add(2, 3, 1, 1, otherUsersLabel, FormLayout.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(2);
        layout.setColumnToCrunchIfNecessary(2, 40);
        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        return result;
    }

    private LNPanel buildElapsedTimePanel() {
        final LNLabel elapsedTimeCaption = LNLabel.createCaption(UIText.DE("Verstrichene Zeit:"));
        final InnerFormPanel result = InnerFormPanel.createWithHorizontalEmbeddedDefault();
        final FormLayout layout = FormLayout.createEmbeddedDefault(result);
        layout.add(0, 0, elapsedTimeCaption);
        // The progress bar fills columns 2 and 3 of the first row, right of the elapsed time.
        layout.add(2, 0, 2, 1, progressBar, FormLayout.HORIZONTAL_FILL);
        layout.add(1, 0, elapsedTimeField, FormAlignment.WEST);
        if (autoAbortEnabled) {
            // Controls for the automatic abort; which of them are visible
            // depends on whether the automatic abort is active.
            layout.add(0, 1, abortTimeCaption);
            layout.add(1, 1, remainingTimeField);
            // autoAbortDisabledLabel overlays the remaining-time cell, and startAutoAbort and
            // stopAutoAbort show one or the other.
            layout.add(1, 1, 2, 1, autoAbortDisabledLabel);
            layout.add(2, 1, extendLink, FormAlignment.HORIZONTAL_FILL);
            layout.add(3, 1, deactivateAutoAbortLink);
            // The two toggle links share a cell, and only one is visible at a time.
            layout.add(3, 1, activateAutoAbortLink);
        }
        layout.addColumnToFillIfSpaceAvailable(2);
        layout.setColumnToCrunchIfNecessary(2, 40);
        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        return result;
    }

    private MultiLineLabel buildWarningLabel() {
        final UIText text;
        if (autoAbortEnabled) {
            // abortSeconds has already been replaced by the configured value here, so a configured
            // 120 gives the text "nach 120 Sekunden".
            text = UIText.textDE("Achtung: Diese Aktion kann zu einer hohen Auslastung des Servers führen. "
                    + "Um andere Benutzer nicht zu behindern, wird diese Aktion nach %1 Sekunden abgebrochen. "
                    + "Bei Bedarf können Sie den Zeitraum verlängern oder den automatischen Abbruch deaktivieren.")
                    .param("%1", abortSeconds).build();
        } else {
            text = UIText.DE("Achtung: Diese Aktion kann zu einer hohen Auslastung des Servers führen.");
        }
        final MultiLineLabel result = new MultiLineLabel(text);
        result.setLineWrap(true);
        result.setFakePreferredSize(true, false);
        return result;
    }

    private LNLabel createReadLabel() {
        return new LNLabel(UIText.DE("Lesend (blockiert keine Datenbankzugriffe anderer Benutzer)"));
    }

    private LNLabel createWriteLabel() {
        return new LNLabel(UIText.DE("Schreibend (blockiert Schreibzugriffe anderer Benutzer)"));
    }

    private void hideAutoAbortControls() {
        readLabel.setVisible(false);
        writeLabel.setVisible(false);
        elapsedTimeField.setUsable(false);
        remainingTimeField.setUsable(false);
        autoAbortDisabledLabel.setVisible(false);
        extendLink.setVisible(false);
        activateAutoAbortLink.setVisible(false);
        deactivateAutoAbortLink.setVisible(false);
    }

    private void startTimer() {
        timer = new Timer();
        elapsedTask = new ElapsedTimeTask();
        // The first tick runs immediately, then one runs every 1000 ms on the timer's own thread.
        timer.scheduleAtFixedRate(elapsedTask, 0, 1000);
        if (autoAbortEnabled) {
            // Passing true sends the initial allowance to the servlet as abortSeconds * 1000
            // milliseconds.
            startAutoAbort(true);
        }
    }

    /**
     * Sets the {@link RequestStatus} for determining which actions
     * (counter reset, time extension, dialog close, etc.) are
     * provided to the user.
     *
     * @param status the <code>RequestStatus</code> to use.
     */
    public void setRequestStatus(final RequestStatus status) {
        // It may be called from any thread; the status is applied later on the event thread.
        SwingUtilities.invokeLater(() -> updateStatus(status));
    }

    private void bindActions() {
        // Adds one allowance step: with abortSeconds 30 and 18 seconds elapsed (12 left),
        // totalSeconds becomes 60, 42 seconds remain and 42000 ms are sent, while
        // remainingAbortTime goes from 30 to 60.
        extendLink.addActionListener(e -> {
            remainingAbortTime.addAndGet(abortSeconds);
            countdown.extendBy(abortSeconds);
        });
        // Each fast click counts as a separate extension.
        extendLink.setMultipleFastClicksAllowed(true);
        // Both links pass true, so the servlet is told: -1 when deactivating and the full
        // allowance when activating.
        deactivateAutoAbortLink.addActionListener(e -> stopAutoAbort(true));
        activateAutoAbortLink.addActionListener(e -> startAutoAbort(true));
        runLaterButton.addActionListener(e ->
                ((SchedulableServletRequestAbortController)abortController).abortAndScheduleForDelayedExecution());
        DataModelAccess.addDataModelListener(
                DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class),
                dataModelListener);
    }

    /**
     * reset decides whether the servlet is told the new time; the status handler passes false
     * because the time came from the request status.
     */
    private void startAutoAbort(final boolean reset) {
        countdown = new AutoAbortCountdown(abortSeconds, reset);
        // Earlier extensions are dropped, and the allowance restarts at abortSeconds.
        remainingAbortTime.set(abortSeconds);
        // The field stays empty until the countdown's first refresh, which its constructor posts
        // to the event thread.
        remainingTimeField.setText("");
        remainingTimeField.setVisible(true);
        autoAbortDisabledLabel.setVisible(false);
        extendLink.setVisible(true);
        extendLink.setUsable(true);
        activateAutoAbortLink.setVisible(false);
        deactivateAutoAbortLink.setVisible(true);
        deactivateAutoAbortLink.setUsable(true);
        autoAbortActive = true;
    }

    private void stopAutoAbort(final boolean reset) {
        if (reset) {
            // -1 is the switched-off value, the same one the status handler treats as the abort
            // being off.
            new ResetAutoAbortTask(-1).execute();
        }
        // With countdown null, ElapsedTimeTask stops updating the remaining time.
        countdown = null;
        remainingTimeField.setVisible(false);
        autoAbortDisabledLabel.setVisible(true);
        extendLink.setVisible(false);
        deactivateAutoAbortLink.setVisible(false);
        activateAutoAbortLink.setVisible(true);
        activateAutoAbortLink.setUsable(true);
        // Restores black in case the countdown had turned red.
        setWarningColor(false);
        autoAbortActive = false;
    }

    /**
     * Runs on the event thread; statuses other than WAITING, RUNNING and SUCCEEDED leave the
     * progress display unchanged but still pass through the abort-time handling.
     */
    private void updateStatus(final RequestStatus status) {
        final RequestStatus.Status currentStatus = status.getStatus();
        switch(currentStatus) {
            case WAITING:
                showWaitingState();
                break;
            case RUNNING:
                showRunningState();
                break;
            case SUCCEEDED:
                showSucceededState();
                break;
            default:
                break;
        }

        updateAutoAbortTime(status);

        // UPDATE_ABORT_TIME neither changes the read/write labels nor overwrites lastStatus, so
        // lastStatus keeps the last state the restart checks in showWaitingState and
        // showRunningState depend on.
        if (currentStatus != RequestStatus.Status.UPDATE_ABORT_TIME) {
            updateReadWriteLabels(status.isWriteAccess());
            lastStatus = currentStatus;
        }
    }

    private void updateAutoAbortTime(final RequestStatus status) {
        if (status.hasAutoAbortTime()) {
            if (status.getAutoAbortTime() < 0) {
                // a negative abort time means the automatic abort is switched off
                if (countdown != null) {
                    stopAutoAbort(false);
                }
            } else {
                // A positive server time while the local countdown is off starts it without
                // notifying the servlet.
                if (countdown == null) {
                    startAutoAbort(false);
                }
                assert countdown != null;
                // The status time is in milliseconds, and integer division drops the fraction:
                // 45999 ms becomes 45 s.
                countdown.resetTo(status.getAutoAbortTime() / 1000);
            }
        }
    }

    private void updateReadWriteLabels(final boolean writeAccess) {
        writeLabel.setVisible(writeAccess);
        readLabel.setVisible(!writeAccess);
    }

    private void updateUsersLoggedIn() {
        final int usersLoggedIn = ((WorkspaceLicenseFilteredDataModel) DataModelAccess.get(
                WorkspaceLicenseFilteredDataModelGenerator.class))
                .getUsersLoggedIn();
        // Shows one fewer than the logged-in count, never below zero: 3 shows 2, and 0 shows 0
        // rather than -1.
        otherUsersLabel.setText(Int32.valueOf(Math.max(0, usersLoggedIn - 1)));
    }

    private void showWaitingState() {
        setAbortable(true);
        progressBar.setIndeterminate(true);
        progressBar.setText(waitingText);
        progressBar.setStringPainted(true);

        // Only after an earlier status is the countdown rebuilt from the accumulated allowance and
        // sent to the servlet; for the first status the countdown from startTimer keeps running.
        if (autoAbortActive && lastStatus != null) {
            countdown = new AutoAbortCountdown(remainingAbortTime.get(), true);
        }
    }

    private void showRunningState() {
        setAbortable(true);
        progressBar.setText(Text.NIL);
        // After SUCCEEDED the countdown is null, so it has to be rebuilt here; after WAITING the
        // countdown built there is kept.
        if (autoAbortActive
                && (lastStatus == RequestStatus.Status.SUCCEEDED
                || lastStatus == RequestStatus.Status.RUNNING)) {
            countdown = new AutoAbortCountdown(remainingAbortTime.get(), true);
        }
    }

    private void showSucceededState() {
        // Also clears the countdown, so the remaining time freezes and is greyed out.
        setAbortable(false);
        progressBar.setIndeterminate(true);
        progressBar.setText(UIText.DE("Transaktion abschließen..."));
        progressBar.setStringPainted(true);
        remainingTimeField.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
    }

    private void setAbortable(final boolean abortable) {
        extendLink.setUsable(abortable);
        deactivateAutoAbortLink.setUsable(abortable);
        activateAutoAbortLink.setUsable(abortable);
        abortButton.setUsable(abortable);
        runLaterButton.setUsable(abortable);
        // onCancel reads this flag to decide whether cancelling may abort.
        this.abortable = abortable;
        if (abortable) {
            abortButton.setToolTipText(Text.NIL);
            runLaterButton.setToolTipText(Text.NIL);
            remainingTimeField.setToolTipText(Text.NIL);
            extendLink.setToolTipText(Text.NIL);
            deactivateAutoAbortLink.setToolTipText(Text.NIL);
            activateAutoAbortLink.setToolTipText(Text.NIL);
        } else {
            // Only the local countdown is dropped; the servlet is not sent a new time here.
            countdown = null;
            abortButton.setToolTipText(notAbortableText);
            runLaterButton.setToolTipText(notAbortableText);
            remainingTimeField.setToolTipText(notAbortableText);
            extendLink.setToolTipText(notAbortableText);
            deactivateAutoAbortLink.setToolTipText(notAbortableText);
            activateAutoAbortLink.setToolTipText(notAbortableText);
        }
    }

    private void showRemainingTime(final int seconds) {
        remainingTimeField.setTimeValue(Time.valueOf(seconds));
        setWarningColor(seconds <= redThresholdSeconds);
    }

    private void setWarningColor(final boolean value) {
        final Color c = value ? LookAndFeel.COLOR_FOREGROUND_RED : Color.BLACK;
        abortTimeCaption.setForeground(c);
        remainingTimeField.setForeground(c);
    }

    /**
     * The millisecond difference is divided as a double and then truncated: 2999 ms gives 2
     * seconds.
     */
    private static int elapsedSeconds(final long endTime, final long startTime) {
        return (int) ((endTime - startTime) / 1000d);
    }

    /**
     * Local display of the auto-abort time: startMillis is fixed when the countdown is created,
     * totalSeconds moves with extensions and server resets, and remainingSeconds is recomputed on
     * each update.
     */
    private class AutoAbortCountdown {
        final long startMillis;
        int totalSeconds;
        int remainingSeconds;
        private boolean stopped;

        AutoAbortCountdown(final int seconds, final boolean updateExternalCounter) {
            startMillis = System.currentTimeMillis();
            stopped = false;
            totalSeconds = seconds;
            // The first refresh is posted to the event thread, so the field is filled without
            // waiting up to a second for the next timer tick.
            SwingUtilities.invokeLater(this::refresh);
            if (updateExternalCounter) {
                // The servlet receives the allowance in milliseconds, for example 30 s as 30000.
                new ResetAutoAbortTask(seconds * 1000).execute();
            }
        }

        synchronized void extendBy(final int seconds) {
            totalSeconds += seconds;
            refresh();
            // The servlet is sent what is left after the extension, not the new total, because
            // refresh has just recomputed remainingSeconds.
            new ResetAutoAbortTask(remainingSeconds * 1000).execute();
        }

        void refresh() {
            update(System.currentTimeMillis());
        }

        void update(final long now) {
            if (stopped) return;
            remainingSeconds = totalSeconds - elapsedSeconds(now, startMillis);
            // Negative values are not shown, so after running out the field stays at the last
            // value shown, usually 0.
            if (remainingSeconds >= 0) {
                AbortableServletRequestPleaseWaitDialogContent.this.showRemainingTime(remainingSeconds);
            }
        }

        public void stop() {
            stopped = true;
            // Once stopped, update ignores further ticks, and the servlet is told -1.
            new ResetAutoAbortTask(-1).execute();
        }

        void resetTo(final int seconds) {
            // Adds the time already elapsed so the next update shows exactly the given value: 45 s
            // given 5 s after the start makes totalSeconds 50, and 50 - 5 = 45. The field changes
            // on the next tick.
            totalSeconds = seconds + elapsedSeconds(System.currentTimeMillis(), startMillis);
        }
    }

    private class ElapsedTimeTask extends TimerTask {
        /**
         * Fixed when startTimer runs, so the elapsed time counts from dialog construction.
         */
        private final long startMillis = System.currentTimeMillis();

        @Override
        public void run() {
            // The time is taken once on the timer thread, so the elapsed field and the countdown
            // both use the same instant.
            final long now = System.currentTimeMillis();
            SwingUtilities.invokeLater(() -> {
                elapsedTimeField.setTimeValue(Time.valueOf(elapsedSeconds(now, startMillis)));
                // countdown is read on the event thread and may be null after stopAutoAbort or
                // once the request is no longer abortable.
                if (countdown != null) {
                    countdown.update(now);
                }
            });
        }
    }

    private class ResetAutoAbortTask extends SwingWorker<Void, Void> {

        /**
         * The value sent as is: callers pass milliseconds, or -1 to switch the automatic abort
         * off.
         */
        int seconds;

        ResetAutoAbortTask(final int seconds) {
            this.seconds = seconds;
        }

        @Override
        protected Void doInBackground() {
            try {
                // The call runs on a worker thread and applies the value to every request ID the
                // abort controller holds.
                ServletAccess.get(GeneralSessionPlainServlet.class)
                        .executeResetAutoAbortTime(abortController.getRequestIDs(), seconds);
            } catch (final ServerAccessException e) {
                // A failed server call is shown to the user and is not retried.
                ServerAccessUIUtil.showErrorMessage(uiContext, e);
            }
            return null;
        }
    }
}
