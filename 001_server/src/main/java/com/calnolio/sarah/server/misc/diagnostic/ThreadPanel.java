package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.imdb.module.ModuleKey;
import ln.imdb.txn.WriteTransaction;
import ln.ui_data.font.FontSize;

/**
 * A thread panel displays the status of a single thread and allows to manipulate the transaction.
 *
 */
public class ThreadPanel extends FormPanel {

  /** The statusLabel displays the current transaction. */
  private final LNLabel statusLabel = new LNLabel();

  /** The transactionThread is the thread where the transaction are run on. */
  private final TransactionThread transactionThread;

  /** The action handler for the buttons. */
  private final LNAction actionHandler = new ButtonAction();

  /** The outputArea displays the output. */
  private final LNTextArea outputArea = new LNTextArea();

  /** The messageLabel displays message text. */
  private final LNLabel messageLabel = new LNLabel(Text.valueOf(" "));

  /** The readButton starts a new read transaction. */
  private final LNButton readButton = new LNButton(UIText.DE("starte Lesen"));

  /** The writeButton starts a new write transaction with the selected item from the priorityField. */
  private final LNButton writeButton = new LNButton(UIText.DE("starte Schreiben"));

  /** The label for the priority input field. */
  private final LNLabel priorityLabel = new LNLabel(Text.valueOf("Priorität (write):"));

  /** The priorityField allows to select a transaction priority. */
  private final ListSelectionField priorityField = new ListSelectionField(WriteTransaction.ExecutionPriority.values());

  /** Allows to start a commit. */
  private final LNButton commitButton = new LNButton(Text.valueOf("commit"));

  /** Allows to start an abort. */
  private final LNButton abortButton = new LNButton(Text.valueOf("abort"));

  /** A button to remove the panel. */
  private final LNButton removeButton = LNButton.createToolbarButton(Symbol.DELETE_16, actionHandler);

  /** Button to refresh the statistics information. */
  private final LNButton refreshButton = LNButton.createToolbarButton(Text.NIL, Symbol.REFRESH_16,
      UIText.DE("Aktualisiert die Datenbankstatistiken"));

  /** A method panel for the class. */
  private final MethodPanel methodPanel;

  /** A reference to the dialog creator to remove the panel. */
  private final IMDBTestDialogCreator dialogCreator;

  /** A transaction thread listener for status change. */
  private final TransactionThread.TransactionStateListener stateListener =
      new TransactionThread.TransactionStateListener() {
        // Forwards the transaction thread's events to this panel's widgets.
        @Override
        public void stateChanged(boolean performing, boolean committing) {
          updateButtons(performing, committing);
        }

        @Override
        public void transactionChanged(String transaction) {
          showTransaction(transaction);
        }

        @Override
        public void databaseStatusChanged(String text) {
          showDatabaseStatus(text);
        }
      };

  /**
   * The constructor.
   * 
   * @param dialogCreator a reference to the dialogCreator for the thread
   * @param context the UIContext for the thread
   * @param moduleKey the module key for the screen.
   */
  public ThreadPanel(IMDBTestDialogCreator dialogCreator, UIContext context, ModuleKey moduleKey) {
    // Each panel owns its own TransactionThread, which runs until stop is called.
    super(Text.NIL, true);
    this.dialogCreator = dialogCreator;
    transactionThread = new TransactionThread(context, moduleKey);
    methodPanel = new MethodPanel(transactionThread, moduleKey);
    // Registered before the initial updateButtons call, so later state changes reach the buttons.
    transactionThread.addListener(stateListener);
    buildLayout();

    // Initially only the read and write controls are shown, since no transaction is running.
    updateButtons(false, false);
    showDatabaseStatus(
        DisplayDataFormatContextManager.toDisplayString(UIText.DE("Keine laufende Transaktion => Kein Status")));
    setTitle(Text.safeValueOf("Transaktion in Thread '" + transactionThread.getThreadName() + "'"));
  }

  /**
   * Terminates the thread.
   */
  public void stop() {
    // Stops the thread first, then detaches the listener so this panel gets no further updates.
    transactionThread.stop();
    transactionThread.removeListener(stateListener);
  }

  /**
   * Resets the state of the thread by resetting the methodPanel.
   */
  public void reset() {
    methodPanel.reset();
  }

  /** Builds the layout of the dialogs. */
  private void buildLayout() {
    // Preselects NORMAL so the write button always has a priority to use.
    priorityField.getOriginalModel().setSelectedItem(WriteTransaction.ExecutionPriority.NORMAL);
    methodPanel.enableToggling("ThreadPanelMethodPanelToggling");
    // removeButton is not listed here because it gets actionHandler when it is created.
    refreshButton.addActionListener(actionHandler);
    readButton.addActionListener(actionHandler);
    writeButton.addActionListener(actionHandler);
    abortButton.addActionListener(actionHandler);
    commitButton.addActionListener(actionHandler);
    statusLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);

    add(0, 0, statusLabel, FormAlignment.HORIZONTAL_FILL);
    InnerFormPanel panel = new InnerFormPanel();
    HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForMinorComponents(panel);
    layout.addColumn(refreshButton);
    layout.addColumn(readButton);
    layout.addColumn(writeButton);
    layout.addColumn(priorityLabel);
    layout.addColumn(priorityField);
    layout.addColumn(commitButton);
    layout.addColumn(abortButton);
    layout.addFillableColumn(removeButton, HorizontalFormFlowLayout.EAST);
    add(0, 1, panel, FormAlignment.HORIZONTAL_FILL);

    add(0, 2, methodPanel, FormAlignment.HORIZONTAL_FILL);
    outputArea.setEditable(false);
    // The output uses Courier New one size above the area's default font, for example 12 becomes
    // 13.
    int fontSize = outputArea.getFont().getSize() + 1;
    outputArea.setFont(LookAndFeel.FONT_COURIER_NEW.deriveFont(FontSize.valueOf(fontSize)));
    add(0, 3, LNScrollPane.create(outputArea), FormAlignment.BOTH_FILL);
    add(0, 4, messageLabel, FormAlignment.WEST);
    // Row 3, the output area, is the one row that grows with spare space and shrinks down to 20.
    setRowToCrunchIfNecessary(3, 20);
    addRowToFillIfSpaceAvailable(3);
    addColToFillIfSpaceAvailable(0);
    setColToCrunchIfNecessary(0, 0);
  }

  /**
   * Updates the state of the buttons depending on the thread.
   * 
   * @param running specifies if a transaction performs at the moment
   * @param committable specifies if a transaction is committable at the moment
   */
  private void updateButtons(boolean running, boolean committable) {
    statusLabel.setText(transactionThread.getTransactionName());

    // The start controls show only while no transaction runs.
    readButton.setVisible(!running);
    writeButton.setVisible(!running);
    priorityField.setVisible(!running);
    priorityLabel.setVisible(!running);

    // Commit and abort show only while the transaction can be committed. Refresh and the method
    // panel show only while one runs.
    abortButton.setVisible(committable);
    commitButton.setVisible(committable);
    refreshButton.setVisible(running);
    methodPanel.setVisible(running);
  }

  /**
   * Shows the specified text on the status area.
   * 
   * @param text the text to display on the status area
   */
  private void showDatabaseStatus(String text) {
    outputArea.setText(text);
  }

  /**
   * Shows the specified text in the message area.
   * 
   * @param text the text to show
   */
  private void showTransaction(String text) {
    messageLabel.setText(TextBlock.safeValueOf(text));
  }

  /**
   * An inner LNAction class which handles the button events.
   */
  private class ButtonAction extends LNAction {

    @Override
    public void actionPerformed(ActionEvent event) {
      // Dispatches on the source button's identity. Every button shares this one handler.
      if (event.getSource() == readButton) {
        transactionThread.scheduleNewReadTransaction();
      } else if (event.getSource() == writeButton) {
        // The cast holds because the field was filled only from ExecutionPriority values.
        transactionThread.scheduleNewWriteTransaction(
            (WriteTransaction.ExecutionPriority) priorityField.getSelectedItem());
      } else if (event.getSource() == abortButton) {
        transactionThread.scheduleAbort();
      } else if (event.getSource() == commitButton) {
        transactionThread.scheduleCommit();
      } else if (event.getSource() == refreshButton) {
        transactionThread.scheduleUpdateObjectCount();
      } else if (event.getSource() == removeButton) {
        // The dialog stops this panel's thread and unlinks the panel from the split panes.
        dialogCreator.removeThreadPanel(ThreadPanel.this);
      }
    }
  }

}
