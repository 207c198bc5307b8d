/*
 * Runs a network speed test against a server URL inside an OK/Cancel dialog and shows the results
 * live. The stages are ping, download, upload, then duplex transfers over WebSockets and over HTTP
 * long polling. The OK button toggles: it either starts a SwingWorker that drives NetworkSpeedTest
 * through the stages in order, or it sets the abort flag in the shared StatusListenerImpl. The
 * test calls back into that listener, which posts field updates to the Swing event thread. When
 * the worker finishes, done() either logs the results or shows an error, and resetControls clears
 * the worker reference so the next click starts a new run.
 */
package com.calnolio.sarah.client.speedtest;

import com.calnolio.http.duplex.DuplexConnection;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.ApplicationFrameProperties;
import com.calnolio.lisa.applicationframe.FrameUIContainer;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManagerApplicationComponent;
import com.calnolio.lisa.log.DefaultLogEntryFactory;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.GarbageCollectionMonitor;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.ProgressIndicator;
import com.calnolio.sarah.client.misc.AuthorizationDialogCreator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ln.application.Application;
import ln.application.spi.ApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.frame.FrameBuilder;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static ln.base_data.i18n.UIText.DE;

/**
 * Each instance owns the widgets and run state of one dialog. The constructor is private, so
 * instances are only made by showDialog.
 */
public final class SpeedTestDialogCreator {

  private final LNLabel serverLabel =  LNLabel.createCaption(DE("Server:"));
  /**
   * Holds no text; setUrl gives it a lock symbol for https URLs or a warning symbol with a tooltip
   * for any other protocol.
   */
  private final LNLabel sslLabel = LNLabel.createEmptyText();

  private final LNLabel pingLabel =  LNLabel.createCaption(DE("Ping:"));

  private final LNLabel downloadLabel =  LNLabel.createCaption(DE("Download-Geschwindigkeit:"));
  /**
   * The WebSockets and long-polling sections reuse the plain download and upload captions; the
   * section header rows above them tell the sections apart.
   */
  private final LNLabel webSocketsDownloadLabel =  LNLabel.createCaption(DE("Download-Geschwindigkeit:"));
  private final LNLabel longPollingDownloadLabel =  LNLabel.createCaption(DE("Download-Geschwindigkeit:"));

  private final LNLabel uploadLabel =  LNLabel.createCaption(DE("Upload-Geschwindigkeit:"));
  private final LNLabel webSocketsUploadLabel =  LNLabel.createCaption(DE("Upload-Geschwindigkeit:"));
  private final LNLabel longPollingUploadLabel =  LNLabel.createCaption(DE("Upload-Geschwindigkeit:"));

  private final LNLabel webSocketsLabel =  LNLabel.createCaption(UIText.GLOBAL("WebSockets:"));
  private final LNLabel longPollingLabel =  LNLabel.createCaption(UIText.GLOBAL("HTTP Long-Polling:"));

  /**
   * Shared text that the timeout callbacks write into a result field, together with a red
   * foreground.
   */
  private static final UIText errorText = DE("Fehler!");

  /**
   * At most one indicator is visible at a time; setPhase shows the one matching the stage that is
   * running and hides the rest.
   */
  private final ProgressIndicator pingIndicator = new ProgressIndicator(4,3,8);
  private final ProgressIndicator downloadIndicator = new ProgressIndicator(4,3,8);
  private final ProgressIndicator uploadIndicator = new ProgressIndicator(4,3,8);
  private final ProgressIndicator webSocketsIndicator = new ProgressIndicator(4,3,8);
  private final ProgressIndicator longPollingIndicator = new ProgressIndicator(4,3,8);

  /**
   * The URL field is the only input; the result fields below are made unusable in buildForm and
   * are filled by the listener callbacks.
   */
  private final StringField urlField = new StringField(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
  private final StringField pingField = new StringField(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
  private final StringField downloadField = new StringField();
  private final StringField uploadField = new StringField();
  /**
   * Status labels show "-" after clearResults and are replaced by an OK or error icon once the
   * duplex connection of that type is established or fails.
   */
  private final LNLabel webSocketsStatusLabel = LNLabel.createEmptyText();
  private final StringField webSocketsDownloadField = new StringField();
  private final StringField webSocketsUploadField = new StringField();
  private final LNLabel longPollingStatusLabel = LNLabel.createEmptyText();
  private final StringField longPollingDownloadField = new StringField();
  private final StringField longPollingUploadField = new StringField();

  /**
   * Besides being the dialog content, the panel is the anchor from which resetControls and
   * clearResults find the enclosing dialog, and from which the worker gets the window for
   * authorization prompts.
   */
  private final FormPanel formPanel;
  private final UIContext uiContext;
  /**
   * Used as the dialog title and again as the title of any error dialog.
   */
  private final Data dialogData;

  /**
   * One listener serves every run, so an abort flag set by a Stop click stays set until resetAbort
   * is called; this class never calls resetAbort itself.
   */
  private StatusListenerImpl statusListener = new StatusListenerImpl();
  /**
   * Non-null exactly while a run is considered in progress: startTest assigns it, and
   * resetControls sets it back to null.
   */
  private SwingWorker worker;

  /**
   * Written by the timeout callbacks, cleared by clearResults before each run, and read by
   * logResults to print "Timeout" in place of a measurement.
   */
  private boolean pingTimedOut = false;
  private boolean downloadTimedOut = false;
  private boolean uploadTimedOut = false;

  /**
   * The same button means Start or Stop depending on whether a worker exists. Stop only sets the
   * flag; the worker checks it between stages, so the stage already running continues until
   * NetworkSpeedTest itself reacts.
   */
  private ActionListener actionListener = (e) -> {
    if (worker == null) {
      startTest();
    } else {
      statusListener.abort();
    }
  };

  /**
   * Commit is routed to triggerAction and cancel to abortAndRun. triggerAction ignores the
   * Runnable it receives, so the commit callback never invokes it.
   */
  static void showDialog(final String url, final UIContext uiContext, @NotNull Data title) {
    SpeedTestDialogCreator creator = new SpeedTestDialogCreator(url, uiContext, title);
    DialogBuilder.forOKCancel(uiContext)
        .owner(uiContext.getXWindow())
        .content(creator.formPanel)
        .okayButtonText(DE("Start"))
        .cancelButtonText(DE("Beenden"))
        .title(title)
        .onCommit(creator::triggerAction)
        .onCancel(creator::abortAndRun)
        .create()
        .show();
  }

  /**
   * setUrl runs after buildForm so that the initial URL fills the field and sets the SSL symbol.
   * By then buildForm has already registered the field's value listener.
   */
  private SpeedTestDialogCreator(final String url, final UIContext uiContext, @NotNull Data dialogData) {
    this.formPanel = new FormPanel(true);
    this.formPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
    this.uiContext = uiContext;
    this.dialogData = dialogData;
    buildForm();
    setUrl(url);
  }

  /**
   * Standalone launcher that opens the dialog on its own frame against a local server. It wraps
   * the context in ContextWrapper, which supplies no navigation or view config.
   */
  public static void main(String[] args) {
    LookAndFeel.installLookAndFeel(UILocale.German);
    Application.runWith(new ApplicationComponentBuilder[]{
        UILocaleManagerApplicationComponent.createApplicationComponentBuilder(),
        GarbageCollectionMonitor.createApplicationComponentBuilder()});
    XFrame xFrame = new FrameBuilder().exitOnClose().create();
    DefaultUIContext uiContext = new DefaultUIContext(xFrame, new FrameUIContainer(xFrame, new ApplicationFrameProperties()));
    showDialog("http://localhost:8080", new ContextWrapper(uiContext), DE("Netzwerkgeschwindigkeit messen"));
    Logger.start(DefaultLogEntryFactory.forTest());
  }

  /**
   * Places each stage's indicator, caption and result field in one row of the connection panel.
   * Each duplex section spans three rows: status, download and upload. buildForm ends with
   * setPhase(DONE), so every indicator starts hidden and the URL starts editable.
   */
  private void buildForm() {
    urlField.setUsable(true);
    downloadField.setUsable(false);
    uploadField.setUsable(false);
    pingField.setUsable(false);
    webSocketsDownloadField.setUsable(false);
    webSocketsUploadField.setUsable(false);
    longPollingDownloadField.setUsable(false);
    longPollingUploadField.setUsable(false);

    FormPanel connectionPanel = new FormPanel(DE("Verbindung"), true);
    connectionPanel.add(0, 0, serverLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(2, 0, 2, 1, urlField, FormAlignment.HORIZONTAL_FILL);
    connectionPanel.add(1, 0, 1, 1, sslLabel, FormAlignment.HORIZONTAL_FILL);

    sslLabel.doLayout();
    downloadIndicator.doLayout();

    downloadIndicator.setPreferredSize(new Dimension(24, 24));
    downloadIndicator.setMinimumSize(new Dimension(24, 24));

    connectionPanel.add(0, 1, pingIndicator, FormAlignment.BOTH_FILL);
    connectionPanel.add(1, 1, 2, 1, pingLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 1, 2, 1, pingField, FormAlignment.HORIZONTAL_FILL);

    connectionPanel.add(0, 2, downloadIndicator, FormAlignment.BOTH_FILL);
    connectionPanel.add(1, 2, 2, 1, downloadLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 2, 2, 1, downloadField, FormAlignment.HORIZONTAL_FILL);

    connectionPanel.add(0, 3, uploadIndicator, FormAlignment.BOTH_FILL);
    connectionPanel.add(1, 3, 2, 1, uploadLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 3, 2, 1, uploadField, FormAlignment.HORIZONTAL_FILL);

    // The extra span of one column and three rows lets a single indicator sit beside all three
    // rows of the WebSockets section; the long-polling indicator below does the same.
    connectionPanel.add(0, 4,1,3, webSocketsIndicator, FormAlignment.BOTH_FILL);
    connectionPanel.add(1, 4, 2, 1, webSocketsLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 4, 2, 1, webSocketsStatusLabel, FormAlignment.HORIZONTAL_FILL);
    connectionPanel.add(1, 5, 2, 1, webSocketsDownloadLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 5, 2, 1, webSocketsDownloadField, FormAlignment.HORIZONTAL_FILL);
    connectionPanel.add(1, 6, 2, 1, webSocketsUploadLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 6, 2, 1, webSocketsUploadField, FormAlignment.HORIZONTAL_FILL);

    connectionPanel.add(0, 7,1,3, longPollingIndicator, FormAlignment.BOTH_FILL);
    connectionPanel.add(1, 7, 2, 1, longPollingLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 7, 2, 1, longPollingStatusLabel, FormAlignment.HORIZONTAL_FILL);
    connectionPanel.add(1, 8, 2, 1, longPollingDownloadLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 8, 2, 1, longPollingDownloadField, FormAlignment.HORIZONTAL_FILL);
    connectionPanel.add(1, 9, 2, 1, longPollingUploadLabel, FormAlignment.LABEL_WEST);
    connectionPanel.add(3, 9, 2, 1, longPollingUploadField, FormAlignment.HORIZONTAL_FILL);

    VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(formPanel);
    layout.addRow(connectionPanel);

    // Any change to the field's value re-runs setUrl, so the SSL symbol follows edits the user
    // makes.
    urlField.addPropertyChangeListener("value", (e) -> setUrl((String)e.getNewValue()));
    setPhase(Phase.DONE);
  }

  /**
   * Bridges the dialog's commit callback to the toggle logic; the null event is never read by
   * actionListener.
   */
  private void triggerAction(@SuppressWarnings("UnusedParameters") Runnable onOk) {
    actionListener.actionPerformed(null);
  }

  /**
   * Requests an abort before closing. A running worker still finishes its current stage; showError
   * then returns early because the panel is no longer visible.
   */
  private void abortAndRun(Runnable onCancel) {
    statusListener.abort();
    onCancel.run();
  }

  /**
   * clearResults runs before the URL is parsed, so the button already reads Stop. If parsing
   * fails, showError calls resetControls, which restores Start and leaves worker null. The input
   * is trimmed first, so a URL pasted with surrounding spaces still parses.
   */
  private void startTest() {
    clearResults();
    final URL url;
    try {
      url = new URL(urlField.getStringValue().trim());
    } catch (MalformedURLException mue) {
      showError(mue);
      return;
    }
    // The stages always run in this order: ping, download, upload, WebSockets duplex, long-polling
    // duplex. Ping always runs, and each later stage is skipped once the abort flag is set. Each
    // stage's phase change is posted to the event thread before the blocking call starts. The test
    // object is returned even when a run is aborted.
    worker = new SwingWorker<NetworkSpeedTest,Void> () {
      @Override
      protected NetworkSpeedTest doInBackground() {
        // Created on the worker thread for each run and given the dialog's window and context.
        AuthorizationDialogCreator.UIAuthorizationHandler uiAuthorizationHandler = new AuthorizationDialogCreator.UIAuthorizationHandler(formPanel.getXWindow(), uiContext);
        NetworkSpeedTest test = new NetworkSpeedTest(url, statusListener, uiAuthorizationHandler);
        SwingUtilities.invokeLater(() -> setPhase(Phase.PING));
        test.runPingTest();
        if(!statusListener.isAborted()) {
          SwingUtilities.invokeLater(() -> setPhase(Phase.DOWNLOAD));
          test.runDownloadTest();
        }
        if(!statusListener.isAborted()) {
          SwingUtilities.invokeLater(() -> setPhase(Phase.UPLOAD));
          test.runUploadTest();
        }
        if(!statusListener.isAborted()) {
          SwingUtilities.invokeLater(() -> setPhase(Phase.DUPLEX_WEB_SOCKETS));
          test.runDuplexTest(DuplexConnection.ConnectionType.WEB_SOCKETS);
        }
        if(!statusListener.isAborted()) {
          SwingUtilities.invokeLater(() -> setPhase(Phase.DUPLEX_LONG_POLLING));
          test.runDuplexTest(DuplexConnection.ConnectionType.LONG_POLLING);
        }
         return test;
      }

      @Override
      protected void done() {
        try {
          setPhase(Phase.DONE);
          final NetworkSpeedTest test = get();
          if (test.getError() == null) {
            logResults(test);
            resetControls();
          } else {
            showError(test.getError());
          }
        } catch (InterruptedException | ExecutionException e) {
          showError(e);
        }
      }
    };
    worker.execute();
  }

  /**
   * Exits without touching the controls when the panel is hidden, for example after the dialog was
   * closed. For a UserAbortedException it only resets the controls, with no dialog. Otherwise it
   * picks a message by exception type. For a FileNotFoundException, the exception message is
   * parsed as a URL, so a message holding a full URL reduces to its host name. If that parse
   * fails, the exception's own message data fills the placeholder instead.
   */
  private void showError(Exception e) {
    if(!formPanel.isVisible()){
      return;
    }
    if (e != null) {
      Data message = DE("Es ist ein unerwarteter Fehler aufgetreten.");
      if(e instanceof UserAbortedException){
        resetControls();
        return;
      } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
        message = DE("Die Verbindungsinformation ist ungültig. Bitte prüfen Sie die URL!");
      } else if (e instanceof MalformedURLException) {
        message = DE("Die Verbindungsinformation ist ungültig. Bitte prüfen Sie die Syntax!");
      } else if (e instanceof FileNotFoundException) {
        try {
          String url = (new URL(e.getMessage())).getHost();
          message = UIText.textDE("Der Netzwerkgeschwindigkeitstest wird für den Server '%1' nicht unterstützt!").param("%1", Text.safeValueOf(url)).build();
        } catch (MalformedURLException url) {
          message = UITextBlock.textDE("Der Netzwerkgeschwindigkeitstest wird für den Server '%1' nicht unterstützt!").param("%1", LNException.getMessageDataFrom(e)).build();
        }
      }
      // Without a UI context the error only goes to standard error. Both branches then fall
      // through to resetControls.
      if(uiContext!=null){
        LNExceptionDialogCreator.newDialog(uiContext)
            .withTitle(dialogData)
            .withMessage(message)
            .withThrowable(e)
            .show();
      } else {
        e.printStackTrace();
      }
    }
    resetControls();
  }

  /**
   * The cast relies on the panel sitting inside the XOKCancelDialog built by showDialog. Clearing
   * worker is what turns the next button click back into a start.
   */
  private void resetControls() {
    XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
    dialog.getOkButton().setText(DE("Start"));
    urlField.setEditable(true);
    worker = null;
  }

  /**
   * Nothing is logged after an abort or when all three basic stages timed out; duplex results are
   * never logged. Rates are integer bytes per time unit times 1000, as in the listener. For
   * example, 5,000,000 bytes over 2,000 gives 2,500, shown as 2,500,000 per second. A zero
   * duration gives a rate of 0 rather than a division error.
   */
  private void logResults(NetworkSpeedTest test) {
    if (!statusListener.isAborted() && !(pingTimedOut && downloadTimedOut && uploadTimedOut)) {
      String log="";
      if (pingTimedOut) {
        log += "Ping \t - \tTimeout";
      } else {
        log += "Ping \t - \t" +
            "avg: " + test.getPingSum() + " ms" + " \t " +
            "min: " + test.getMinPing() + " ms" + " \t " +
            "max: " + test.getMaxPing() + " ms";
      }

      if (downloadTimedOut) {
        log += "\n" + "Download - \t" +
            "Timeout";
      } else {
        long averageDownloadRate = test.getDownloadTime() != 0 ? (test.getTotalDownloaded() / test.getDownloadTime()) : 0;
        log += "\n" + "Download - \t" +
            "avg rate: " + FileUtil.toReadableFilesizeString(averageDownloadRate * 1000) + "/s" + "\t" +
            "establish connection: " + test.getDownloadConnectTime() + " ms";
      }

      if (uploadTimedOut) {
        log += "\n" + "Upload \t - \t" +
            "Timeout";
      } else {
        long averageUploadRate = test.getUploadTime() != 0 ? (test.getTotalUploaded() / test.getUploadTime()) : 0;
        log += "\n" + "Upload \t - \t" +
            "avg rate: " + FileUtil.toReadableFilesizeString(averageUploadRate * 1000) + "/s" + "\t" +
            "establish connection: " + test.getUploadConnectTime() + " ms";
      }
      Logger.info("Performance", TextBlock.safeValueOf(log));
    }
  }

  /**
   * First every caption gets a font derived from downloadLabel's font with both flags false, every
   * indicator is hidden and the URL becomes editable. Then the case for the active stage derives
   * its captions' font with the first flag true, shows its indicator and locks the URL. DONE hits
   * the default case, so it leaves everything in the reset state.
   */
  private void setPhase(Phase phase) {
    downloadLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    uploadLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    pingLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    webSocketsLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    webSocketsDownloadLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    webSocketsUploadLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    longPollingLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    longPollingDownloadLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));
    longPollingUploadLabel.setFont(downloadLabel.getLNFont().deriveFont(false, false));

    downloadIndicator.setVisible(false);
    uploadIndicator.setVisible(false);
    pingIndicator.setVisible(false);
    webSocketsIndicator.setVisible(false);
    longPollingIndicator.setVisible(false);
    urlField.setEditable(true);
    switch (phase) {
      case DOWNLOAD:
        downloadLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        downloadIndicator.setVisible(true);
        urlField.setEditable(false);
        break;
      case UPLOAD:
        uploadLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        uploadIndicator.setVisible(true);
        urlField.setEditable(false);
        break;
      case PING:
        pingLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        pingIndicator.setVisible(true);
        urlField.setEditable(false);
        break;
      case DUPLEX_WEB_SOCKETS:
        webSocketsLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        webSocketsDownloadLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        webSocketsUploadLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        webSocketsIndicator.setVisible(true);
        urlField.setEditable(false);
        break;
      case DUPLEX_LONG_POLLING:
        longPollingLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        longPollingDownloadLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        longPollingUploadLabel.setFont(downloadLabel.getLNFont().deriveFont(true, false));
        longPollingIndicator.setVisible(true);
        urlField.setEditable(false);
        break;
      default:
        break;
    }
  }

  /**
   * Undoes what the previous run left behind: empty fields, "-" status labels without icons, and
   * black text in place of the red that timeouts set. It also clears the timeout flags and
   * relabels the OK button Stop, because the run is about to start.
   */
  private void clearResults() {
    downloadField.setText("");
    uploadField.setText("");
    pingField.setText("");
    longPollingDownloadField.setText("");
    longPollingUploadField.setText("");
    webSocketsDownloadField.setText("");
    webSocketsUploadField.setText("");
    webSocketsStatusLabel.setText(Text.valueOf("-"));
    longPollingStatusLabel.setText(Text.valueOf("-"));
    webSocketsStatusLabel.setIcon(null);
    longPollingStatusLabel.setIcon(null);

    downloadField.setForeground(Color.BLACK);
    uploadField.setForeground(Color.BLACK);
    pingField.setForeground(Color.BLACK);
    longPollingStatusLabel.setForeground(Color.BLACK);
    longPollingDownloadField.setForeground(Color.BLACK);
    longPollingUploadField.setForeground(Color.BLACK);
    webSocketsStatusLabel.setForeground(Color.BLACK);
    webSocketsDownloadField.setForeground(Color.BLACK);
    webSocketsUploadField.setForeground(Color.BLACK);

    pingTimedOut = false;
    downloadTimedOut = false;
    uploadTimedOut = false;

    XOKCancelDialog dialog = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
    dialog.getOkButton().setText(DE("Stop"));
  }

  /**
   * The field is written first, so even an unparsable URL stays visible for editing. For a
   * malformed URL the exception is swallowed and the SSL symbol keeps its previous state. Only the
   * protocol decides the symbol: "https" gives the lock; "http" or any other protocol gives the
   * warning and tooltip.
   */
  private void setUrl(String url) {
    urlField.setStringValue(url);
    try {
      URL protocol = new URL(url);
      if (protocol.getProtocol().equals("https")) {
        sslLabel.setSymbol(Symbol.LOCKED_GREEN_16);
        sslLabel.setToolTipText(UIText.NIL);
      } else {
        sslLabel.setSymbol(Symbol.WARNING_16);
        sslLabel.setToolTipText(DE("Sie verwenden keine HTTPS-Verbindung. Die Verbindung ist nicht sicher!"));
      }
    } catch (MalformedURLException e) {
      // nothing to do here
    }
  }

  /**
   * Only setPhase's switch reads these constants. Their declaration order is not the order the
   * stages run in.
   */
  private enum Phase {DOWNLOAD, UPLOAD, PING, DUPLEX_WEB_SOCKETS, DUPLEX_LONG_POLLING, DONE}

  /**
   * Callbacks arrive on the test's thread. Rates are computed there, and each widget update is
   * posted with invokeLater. The abort flag is an AtomicBoolean because the event thread sets it
   * while the worker reads it.
   */
  private class StatusListenerImpl implements NetworkSpeedTest.StatusListener {
    private AtomicBoolean aborted = new AtomicBoolean(false);

    @Override
    public void downloadChanged(final long read, final long timeElapsed) {
      // Zero elapsed time is treated as 1 to avoid division by zero. For example, 1,048,576 bytes
      // read over 512 gives 2,048 per unit, which times 1000 is 2,048,000 per second before
      // formatting.
      final long averageRate = read / (timeElapsed != 0 ? timeElapsed : 1);
      SwingUtilities.invokeLater(() -> downloadField.setText(FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void uploadChanged(final long uploaded, final long timeElapsed) {
      final long averageRate = uploaded / (timeElapsed != 0 ? timeElapsed : 1);
      SwingUtilities.invokeLater(() -> uploadField.setText(FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void downloadDone(final long overallRead, final long overallElapsed) {
      final long averageRate = overallRead / (overallElapsed != 0 ? overallElapsed : 1);
      // The final average is prefixed with "Ø:" so it can be told apart from the running rate that
      // downloadChanged wrote into the same field.
      SwingUtilities.invokeLater(() -> downloadField.setText("Ø: " + FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void uploadDone(final long overallUploaded, final long overallElapsed) {
      final long averageRate = overallUploaded / (overallElapsed != 0 ? overallElapsed : 1);
      SwingUtilities.invokeLater(() -> uploadField.setText("Ø: " + FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void pingChanged(final long currentPing) {
      SwingUtilities.invokeLater(() -> pingField.setText(currentPing + " ms"));
    }

    @Override
    public void pingDone(final long avgPing, final long minPing, final long maxPing) {
      SwingUtilities.invokeLater(() -> pingField.setText("Ø: " + avgPing + " ms, min: " + minPing + " ms, max: " + maxPing + " ms"));
    }

    @Override
    public void pingTimeOut(Exception e) {
      // The flag is set on the calling thread right away, while the field text and colour change
      // later on the event thread.
      pingTimedOut = true;
      SwingUtilities.invokeLater(() -> {pingField.setText(DisplayDataFormatContextManager.toDisplayString(errorText)); pingField.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);});
    }

    @Override
    public void downloadTimeOut(Exception e) {
      downloadTimedOut = true;
      SwingUtilities.invokeLater(() -> {downloadField.setText(DisplayDataFormatContextManager.toDisplayString(errorText)); downloadField.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);});
    }

    @Override
    public void uploadTimeOut(Exception e) {
      uploadTimedOut = true;
      SwingUtilities.invokeLater(() -> {uploadField.setText(DisplayDataFormatContextManager.toDisplayString(errorText)); uploadField.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);});
    }

    /**
     * Connect times are not shown during a run; logResults reads them from the test afterwards.
     */
    @Override
    public void downloadConnectionEstablished(URI uri, long connectTime) {
      // not needed
    }

    @Override
    public void uploadConnectionEstablished(URI uri, long connectTime) {
      // not needed
    }

    public void abort() {
      this.aborted.set(true);
    }

    @Override
    public boolean isAborted() {
      return this.aborted.get();
    }

    @Override
    public void resetAbort() {
      this.aborted.set(false);
    }

    @Override
    public void duplexConnectionEstablished(@NotNull DuplexConnection.ConnectionType type) {
      SwingUtilities.invokeLater(() -> {
        // The icon replaces the "-" placeholder written by clearResults; its text is cleared so
        // only the symbol remains.
        LNLabel label = statusLabelFor(type);
        label.setText(Text.NIL);
        label.setIcon(IconService.get().createIcon(Symbol.OK_16));
      });
    }

    @Override
    public void duplexConnectionFailed(@NotNull DuplexConnection.ConnectionType type, @Nullable Throwable cause) {
      SwingUtilities.invokeLater(() -> {
        LNLabel label = statusLabelFor(type);
        label.setText(Text.NIL);
        label.setIcon(IconService.get().createIcon(Symbol.ERROR_16));
      });
    }

    @Override
    public void duplexDownloadChanged(long read, long timeElapsed, @NotNull DuplexConnection.ConnectionType type) {
      // Same rate calculation as the simple download callback, routed to the field of the given
      // connection type.
      final long averageRate = read / (timeElapsed != 0 ? timeElapsed : 1);
      SwingUtilities.invokeLater(() -> downloadFieldFor(type).setText(FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void duplexUploadChanged(long uploaded, long timeElapsed, @NotNull DuplexConnection.ConnectionType type) {
      final long averageRate = uploaded / (timeElapsed != 0 ? timeElapsed : 1);
      SwingUtilities.invokeLater(() -> uploadFieldFor(type).setText(FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void duplexDownloadDone(long overallRead, long overallElapsed, @NotNull DuplexConnection.ConnectionType type) {
      final long averageRate = overallRead / (overallElapsed != 0 ? overallElapsed : 1);
      SwingUtilities.invokeLater(() -> downloadFieldFor(type).setText("Ø: " + FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    @Override
    public void duplexUploadDone(long overallUploaded, long overallElapsed, @NotNull DuplexConnection.ConnectionType type) {
      final long averageRate = overallUploaded / (overallElapsed != 0 ? overallElapsed : 1);
      SwingUtilities.invokeLater(() -> uploadFieldFor(type).setText("Ø: " + FileUtil.toReadableFilesizeString(averageRate * 1000) + "/s"));
    }

    /**
     * Every connection type other than WEB_SOCKETS maps to the long-polling field; the two lookups
     * below use the same rule.
     */
    private StringField downloadFieldFor(@NotNull DuplexConnection.ConnectionType type) {
      return (type == DuplexConnection.ConnectionType.WEB_SOCKETS) ? webSocketsDownloadField : longPollingDownloadField;
    }

    private StringField uploadFieldFor(@NotNull DuplexConnection.ConnectionType type) {
      return (type == DuplexConnection.ConnectionType.WEB_SOCKETS) ? webSocketsUploadField : longPollingUploadField;
    }

    private LNLabel statusLabelFor(@NotNull DuplexConnection.ConnectionType type) {
      return (type == DuplexConnection.ConnectionType.WEB_SOCKETS) ? webSocketsStatusLabel : longPollingStatusLabel;
    }
  }

  /**
   * Forwards the UI container and window to the wrapped context. Navigation does nothing and the
   * view config is always null, which is enough for showDialog when it is launched from main.
   */
  static class ContextWrapper implements UIContext {
    private UIContext wrapped;

    ContextWrapper(UIContext uiContext) {
      this.wrapped = uiContext;
    }

    @Override
    public UIContainer getUiContainer() {
      return wrapped.getUiContainer();
    }

    @Override
    public void navigateTo(NavigationPoint navigationPoint) {
      // not needed in this case
    }

    @Override
    public AppFrameViewConfig getAppFrameViewConfig() {
      return null;
    }

    @Override
    public XWindow getXWindow() {
      return wrapped.getXWindow();
    }
  }

}
