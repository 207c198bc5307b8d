package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MemoryMonitorComponent;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.splitpane.LNSplitPane;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.ThreadUtil;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseListener;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

/**
 * A modeless dialog which has several test threads to manipulate the database.
 *
 */
public final class IMDBTestDialogCreator implements Runnable {

  /** The UI context for the dialog. */
  private final UIContext context;

  /** The module key for the screen. */
  private ModuleKey moduleKey;

  /** The main panel for the dialog. */
  private final LNPanel panel = new LNPanel();

  /** The layout for the main dialog. */
  private final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createDefault(panel);

  /** The headline for the dialog. */
  private final LNLabel headline = LNLabel.createOuterHeadline(UIText.NIL);

  /** The threadControlPanel contains the button and the memory display. */
  private final FormPanel threadControlPanel = new FormPanel(UIText.DE("Thread-Kontrolle"), true);

  /** The button to start a new thread. */
  private final LNButton newThreadButton =
      LNButton.createButton(UIText.DE("neuer Thread"), Symbol.ADD_16, true);

  /** The button to terminate all running threads. */
  private final LNButton stopAllButton =
      LNButton.createButton(UIText.DE("beende alle Threads"), Symbol.DELETE_16, true);

  /**
   * The splitPane is used to separate the graphical display of several transaction threads.
   */
  private final LeftRightSplitPane threadSplitPane = new LeftRightSplitPane();

  /** The thread panels currently shown in the dialog. */
  private final List<ThreadPanel> threadPanels = new ArrayList<>();

  /** The methodPanel allows to run the available methods a component can run. */
  private final MethodPanel methodPanel;

  /** The memoryMonitor displays a memory monitor component. */
  private final MemoryMonitorComponent memoryMonitor = new MemoryMonitorComponent();

  /** Specifies if the dialog is terminated. */
  private boolean finished = false;

  /** A thread which repaints the dialog periodically while it is alive. */
  private final Thread thread;

  /** A database listener. */
  private final DatabaseListener databaseListener = new DatabaseListener() {
    // Reacts only to changes of this dialog's database, which a rename names by its old key. A
    // deletion closes the dialog, and closing it runs dispose.
    @Override
    public void imdbManagerChanged(Event event) {
      ModelKey eventKey =
          event.getType() == Event.Type.DATABASE_RENAMED ? event.getOldModelKey() : event.getModelKey();
      if (!moduleKey.getModelKey().equals(eventKey)) {
        return;
      }
      if (event.getType() == Event.Type.DATABASE_DELETED) {
        getDialog().close();
      } else {
        // A rename keeps the module ID and takes the new model key. This must happen before
        // updateStatus, which looks the database up by moduleKey.
        if (event.getType() == Event.Type.DATABASE_RENAMED) {
          ModuleKey key = new ModuleKey(event.getModelKey(), moduleKey.getModuleID());
          moduleKey = key;
          methodPanel.setModuleKey(key);
        }

        updateStatus();
        ModuleIMDB imdb = event.getBaseModuleIMDB();
        // Once the database is unloaded, the method panel and every thread panel are reset.
        if (!imdb.getStateManager().isLoaded()) {
          methodPanel.reset();
          for (ThreadPanel panel : threadPanels) {
            panel.reset();
          }
        }
      }
    }
  };

  /**
   * The constructor.
   * 
   * @param context the UI context for the window
   * @param moduleKey the module key of the screen
   */
  private IMDBTestDialogCreator(UIContext context, ModuleKey moduleKey) {
    this.context = context;
    this.moduleKey = moduleKey;
    // Gets the initial key. Later renames reach it only through setModuleKey in the listener.
    methodPanel = new MethodPanel(new ReflectionDatabaseAction(moduleKey), moduleKey);
    methodPanel.enableToggling("TestDialogMethodPanelToggling");

    buildLayout();
    // Registered here and removed only in dispose, so the dialog must be closed to unregister.
    IMDBManager.instance().addListener(databaseListener);
    // Created but not started. runOnThread starts it when the dialog is shown, and Thread.start
    // throws if it is called a second time.
    thread = new Thread(this);
  }

  /**
   * Terminates the dialog.
   */
  private void dispose() {
    // Stops the transaction threads first. Setting finished ends the repaint loop within about 500
    // ms.
    stopAllThreads();
    IMDBManager.instance().removeListener(databaseListener);
    finished = true;
  }

  /** Builds the layout of the dialogs. */
  private void buildLayout() {
    // Starts with an empty split pane. Stop-all stays disabled until the first panel is added.
    clearThreads();
    newThreadButton.addActionListener(event -> addThreadPanel());
    stopAllButton.addActionListener(event -> stopAllThreads());
    stopAllButton.setEnabled(false);
    headline.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
    threadControlPanel.add(0, 0, new LNLabel(UIText.DE("Transaktions-Threads:")));
    threadControlPanel.add(1, 0, newThreadButton);
    threadControlPanel.add(2, 0, stopAllButton);
    threadControlPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Java Speicherverbrauch:")));
    threadControlPanel.add(1, 1, 2, 1, memoryMonitor, FormAlignment.HORIZONTAL_FILL);
    layout.addRow(headline, FormAlignment.CENTER);
    layout.addRow(methodPanel);
    layout.addRow(threadControlPanel);
    // The thread area takes the remaining space.
    layout.addCrunchableAndFillableRow(threadSplitPane, 100);
  }

  /**
   * Updates the headline of the dialog and - if the database is not available - shows an error
   * message.
   */
  private void updateStatus() {
    try {
      ModuleIMDB imdb = IMDBManager.instance().getIMDB(moduleKey);
      boolean loaded = imdb.getStateManager().isLoaded();
      // The headline shows only while the database is unloaded, but its text is refreshed every
      // time.
      headline.setVisible(!loaded);
      headline.setText(
          UIText.textDE("Die Datenbank '%1' ist nicht geladen!")
              .param("%1", Text.valueOf(imdb.getModuleKey().toString())).build());

      getDialog().setTitleData(
          UIText
              .textDE(
                  "Datenbank-Test auf der Datenbank '%1'")
              .param("%1", Text.safeValueOf(imdb.getModuleKey().toString())).build());
    } catch (DatabaseException dbError) {
      // Rethrows the checked database error as unchecked so the listener and the show callback
      // need not declare it.
      throw new RuntimeException(dbError);
    }
  }

  @Override
  public void run() {
    // Repaints the dialog every 500 ms until dispose sets finished.
    while (!finished) {
      getDialog().repaint();
      ThreadUtil.sleep(500);
    }
    thread.interrupt();
  }

  /**
   * Adds a new thread panel to the dialog.
   */
  private void addThreadPanel() {
    // Panels form a chain down the right side. The root pane holds the first panel on the left,
    // and every nested LeftRightSplitPane holds one panel on its left. The deepest right slot
    // holds the last panel.
    ThreadPanel panel = new ThreadPanel(this, context, moduleKey);
    if (threadPanels.isEmpty()) {
      threadSplitPane.setLeftComponent(panel);
      threadSplitPane.setLeftComponentVisible(true);
    } else if (threadPanels.size() == 1) {
      threadSplitPane.setRightComponent(panel);
      threadSplitPane.setRightComponentVisible(true);
      int width = getDialog().getSize().width;
      threadSplitPane.setHorizontalDividerLocation(width / 2);
    } else {
      // All dividers are set to one share of the dialog width. For example, width 1200 with 3
      // existing panels gives 1200 / 4 = 300 px.
      int width = getDialog().getSize().width;
      int location = width / (threadPanels.size() + 1);
      LeftRightSplitPane pane = threadSplitPane;
      pane.setHorizontalDividerLocation(location);
      while (pane.getRightComponent() instanceof LeftRightSplitPane) {
        pane = (LeftRightSplitPane) pane.getRightComponent();
        pane.setHorizontalDividerLocation(location);
      }

      // The old rightmost panel moves into a new nested pane, and the new panel goes to its right.
      LeftRightSplitPane newPane = new LeftRightSplitPane();
      newPane.setLeftComponent(pane.getRightComponent());
      newPane.setLeftComponentVisible(true);
      newPane.setRightComponent(panel);
      newPane.setRightComponentVisible(true);
      pane.setRightComponent(newPane);
      newPane.setHorizontalDividerLocation(location);
    }

    threadPanels.add(panel);
    stopAllButton.setEnabled(true);
    LNSwingUtilities.validateAndRepaint(threadSplitPane);
  }

  /**
   * Removes a thread panel from the dialog.
   * 
   * @param panel the panel to remove
   */
  void removeThreadPanel(ThreadPanel panel) {
    panel.stop();
    threadPanels.remove(panel);

    // Walks down the right chain to the pane holding the panel. If the panel is not in the chain,
    // the cast or the null lookup fails.
    LeftRightSplitPane parent = null;
    LeftRightSplitPane pane = threadSplitPane;
    while (pane.getLeftComponent() != panel && pane.getRightComponent() != panel) {
      parent = pane;
      pane = (LeftRightSplitPane) pane.getRightComponent();
    }

    // A right-hand panel in a nested pane is the deepest one. Its sibling replaces the whole
    // nested pane in the parent.
    if (pane.getRightComponent() == panel) {
      if (parent == null) {
        pane.setRightComponent(null);
      } else {
        parent.setRightComponent(pane.getLeftComponent());
      }
    } else if (parent == null) {
      // When the root's left panel goes, the next pane's children move up into the root. Otherwise
      // the lone right panel shifts left.
      if (pane.getRightComponent() instanceof LNSplitPane) {
        pane.setLeftComponent(((LeftRightSplitPane) pane.getRightComponent()).getLeftComponent());
        pane.setRightComponent(((LeftRightSplitPane) pane.getRightComponent()).getRightComponent());
      } else {
        pane.setLeftComponent(pane.getRightComponent());
        pane.setRightComponent(null);
      }
    } else {
      // A left-hand panel in a nested pane is cut out by linking the parent straight to this
      // pane's right side.
      parent.setRightComponent(pane.getRightComponent());
    }

    // The root's left slot stays occupied while any panel remains.
    stopAllButton.setEnabled(threadSplitPane.getLeftComponent() != null);
    getDialog().repaint();
  }

  /**
   * Stops all threads.
   */
  private void stopAllThreads() {
    // Stops each thread before clearThreads drops the references.
    for (ThreadPanel panel : threadPanels) {
      panel.stop();
    }
    clearThreads();
    stopAllButton.setEnabled(false);
    getDialog().repaint();
  }

  /**
   * Clears all threads from the screen.
   */
  private void clearThreads() {
    threadSplitPane.setLeftComponent(null);
    threadSplitPane.setRightComponent(null);
    threadPanels.clear();
  }

  /**
   * Returns the XDialog reference by using the main panel reference.
   * 
   * @return the dialog reference
   */
  @NotNull
  private XDialog getDialog() {
    // Works only once panel is inside the built dialog. For that reason updateStatus is first
    // called on show, not in the constructor.
    return LNSwingUtilities.getXDialogAncestor(panel);
  }

  /**
   * Displays an modeless dialog with the specified context which allows to run some test for the
   * database.
   * 
   * @param context the UIContext for the window
   * @param moduleKey the module key of the screen
   */
  public static void showDialog(UIContext context, ModuleKey moduleKey) {
    IMDBTestDialogCreator dialogCreator = new IMDBTestDialogCreator(context, moduleKey);
    // The minimum size is 90% of the screen in each direction. For example, 1920 x 1080 gives 1728
    // x 972.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    DialogBuilder.forSimple(context).owner(context.getXWindow()).title(Text.valueOf("IMDBTestDialog"))
        .notModal().minimumSize((int) (screenSize.getWidth() * 0.9), (int) (screenSize.getHeight() * 0.9)).content(
            dialogCreator.panel).onClose(dialogCreator::dispose).onShow(dialogCreator::runOnThread).create().show();
  }

  /**
   * Runs the specified runnable within the current thread. Beforehand, this method starts the
   * thread which repaints the dialog while it is alive and updates the status.
   * 
   * @param runnable the runnable to run
   */
  private void runOnThread(@NotNull Runnable runnable) {
    // The dialog exists by now, so updateStatus can set its title.
    thread.start();
    updateStatus();
    runnable.run();
  }
}
