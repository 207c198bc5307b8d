/*
 * A title-bar component for a detail panel that offers a button to make the current explorer
 * object a task and a link showing how many tasks it already has. refresh sets what is visible:
 * the button only in write-access mode, the whole component only when the current configuration is
 * taskable, and the link only when the task count is above zero. Clicking the button creates the
 * task, notifies the registered TaskListeners if one was created, and refreshes. Clicking the link
 * reloads navigation points from the TaskableManagerServlet into the shared navigationPoints list
 * and opens a popup with one action per point; each action navigates by its index into that list.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TaskableComponentConfiguration;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.task.CreateTaskNodeUserAction;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskableManagerServlet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

public final class TaskableDetailPanelTitleComponent extends InnerFormPanel implements
      DetailPanelTitleComponent {

   private DetailPanelContext context;

   private final LNButton taskButton = LNButton.createToolbarButton(Text.NIL,
         Symbol.createCascadingSymbol(Symbol.TASKPROJECT_16, Symbol.SMALL_ADD_16),
         UIText.DE("Als Aufgabe definieren"));
   /**
    * Queried on every refresh; a null model hides the task button.
    */
   private Supplier<DPSectionModel> modelSupplier;


   public TaskableDetailPanelTitleComponent(DetailPanelContext context,
         Supplier<DPSectionModel> modelSupplier) {
      this.context = context;
      this.modelSupplier = modelSupplier;
      initLayout();

      taskButton.addActionListener(actionListener);
      // taskCountLink and actionListener are field initializers, so they are already set here even
      // though they are declared below the constructor.
      taskCountLink.addActionListener(actionListener);
   }

   @Override
   public void usabilityChanged(boolean isUsabilityForced) {
      // Forced usability disables only the task button; the count link stays usable.
      taskButton.setUsable(!isUsabilityForced);
   }

   private final LNHyperlink taskCountLink = new LNHyperlink();
   /**
    * NavigationPointAction keeps indices into this list, and its contents are replaced only when
    * the count link is clicked, just before the popup is rebuilt.
    */
   private final List navigationPoints = new ArrayList();
   private final List<TaskListener> taskListeners = new ArrayList<>();

   private ActionListener actionListener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
         if (e.getSource() == taskButton) {
            // refresh runs afterwards whether or not a task was created, so the count and
            // visibility follow the server state.
            boolean taskCreated = CreateTaskNodeUserAction.executeObjectTaskNodeCreation(context,(IdentifiableView) context.getCurrentExplorerNode());
            if (taskCreated) {
               notifyTaskAdded();
            }
            refresh();
         } else if (e.getSource() == taskCountLink) {

            try {
               TaskableManagerServlet manager = ServletAccess.get(TaskableManagerServlet.class);

               List newNavigationPoints = manager.readNavigationPoints(((IdentifiableView) context.getCurrentExplorerNode()).getObjectID());

               // A null result keeps the previously loaded points, and the popup then shows those.
               if (newNavigationPoints != null) {
                  navigationPoints.clear();

                  navigationPoints.addAll(newNavigationPoints);
               }

               // Anchors the popup at the link's left edge, directly below it (y equals the link
               // height).
               PopupManager.showPopup(createNavigationActions(), taskCountLink, 0, taskCountLink.getHeight(), false);
            } catch (ServerAccessException ex) {
               ServerAccessUIUtil.showErrorMessage(context, ex);
            }
         }

      }
   };

   public void addTaskListener(TaskListener taskListener) {
      // Null listeners are ignored; a listener added twice is notified twice.
      if (taskListener != null) {
         taskListeners.add(taskListener);
      }
   }

   @Override
   public String getSortKey() {
      return "TaskableDetailPanelTitleComponentSortKey";
   }

   @Override
   public JComponent getJComponent() {
      return this;
   }

   @Override
   public void activate() {
      // Made visible before refresh because refresh returns early while the component is hidden.
      setVisible(true);
      refresh();
   }

   @Override
   public void deactivate() {
      setVisible(false);
   }

   @Override
   public void refresh() {
      DPSectionModel dpSectionModel = modelSupplier.get();
      // Button visibility is updated before the early return, so it is correct even while the
      // component is hidden.
      taskButton.setVisible(dpSectionModel != null && dpSectionModel.getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS);

      if (!isVisible()) {
         return;
      }

      TaskableComponentConfiguration config = currentConfiguration();

      // Hiding here makes later refresh calls return early until activate shows the component
      // again.
      if (config == null || !config.isTaskable()) {
         setVisible(false);
      } else if (config.getTaskCount() == 0) {
         setVisible(true);
         taskCountLink.setVisible(false);
      } else {
         setVisible(true);
         taskCountLink.setVisible(true);
         // Singular or plural is chosen by the count; for example, 1 gives "1 Aufgabe" and 3 gives
         // "3 Aufgaben".
         taskCountLink.setText(UIText.iif(config.getTaskCount() == 1)
                              .thenDE("%1 Aufgabe")
                              .otherwise("%1 Aufgaben")
                              .param("%1", config.getTaskCount())
                              .build());
      }
   }

   /**
    * Returns null both when there is no current node and when the server call fails, after the
    * error has been shown.
    */
   private List loadNavigationPoints() {
      IdentifiableView node = (IdentifiableView) context.getCurrentExplorerNode();

      if (node == null) {
         return null;
      }

      try {
         TaskableManagerServlet manager = ServletAccess.get(TaskableManagerServlet.class);

         return manager.readNavigationPoints(node.getObjectID());

      } catch (ServerAccessException ex) {
         ServerAccessUIUtil.showErrorMessage(context, ex);
         return null;
      }
   }

   /**
    * A TreeDataNode carries its own configuration. Otherwise the count comes from the server's
    * navigation points: for example, 2 points give create(2), and a null list gives a non-taskable
    * configuration.
    */
   private TaskableComponentConfiguration currentConfiguration() {
      IdentifiableView node = (IdentifiableView) context.getCurrentExplorerNode();
      if (node instanceof TreeDataNode) {
         return ((TreeDataNode) node).getTaskableComponentConfiguration();
      }

      List navPoints = loadNavigationPoints();
      if (navPoints != null) {
         return TaskableComponentConfiguration.create(navPoints.size());
      }
      return TaskableComponentConfiguration.createNonTaskable();
   }

   private void initLayout() {
      taskCountLink.setUnarmedForeground(LookAndFeel.DETAIL_PANEL_TITLE_PANE_FOREGROUND);
      HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(this);
      layout.addColumn(taskCountLink);
      // The link column comes before the button column, so the count shows to the left of the
      // button.
      layout.addColumn(taskButton);
   }

   private void navigateToPoint(int i) {

      // The index comes from an action built over this same list.
      NavigationPoint point = (NavigationPoint) navigationPoints.get(i);

      context.navigateTo(point);
   }

   // Methoden zum Erzeugen des Popup-Menues 
   private class NavigationPointAction extends ClientUserAction {

      NavigationPointAction(int pointIndex) {
         super(TaskableDetailPanelTitleComponent.this.context, Text.NIL);

         // Name and symbol are read once when the action is created; every entry must be an
         // InternalNavigationPoint, or the cast throws a ClassCastException.
         InternalNavigationPoint navPoint = (InternalNavigationPoint) navigationPoints.get(pointIndex);
         setName(navPoint.getName());
         setSymbol(navPoint.getSymbol());

         this.pointIndex = pointIndex;
      }
      private int pointIndex;

      @Override
      protected void doExecute(ActionEvent event) {
         navigateToPoint(pointIndex);
      }
   }

   private UserActionList createNavigationActions() {

      UserActionList actions = new UserActionList();

      // One action per point in list order; an empty list gives an empty popup.
      for (int i = 0; i < navigationPoints.size(); ++i) {
         actions.add(new NavigationPointAction(i));
      }

      return actions;
   }

   /**
    * Called only after a task has been created successfully.
    */
   private void notifyTaskAdded() {
      for (TaskListener taskListener : taskListeners) {
         taskListener.newTaskAdded();
      }    
   }

   public interface TaskListener {
      void newTaskAdded();
   }
   
}
