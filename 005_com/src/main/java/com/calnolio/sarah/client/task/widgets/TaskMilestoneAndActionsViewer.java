/*
 * Shows a task's upcoming milestones and actions in a read-only three-column sheet and lets the
 * user act on them by clicking a description cell. The data comes from the panel model under three
 * keys; each refresh runs them through a NextTaskMilestonesIterator, rebuilds one row per result
 * and attaches per-row formats, tooltips and a controller. A property listener, gated by the
 * active flag, triggers a refresh when any of the three keys changes. Clicking finishes a
 * milestone (type 0) through a locked server update, or passes type 1 or 2 to the TaskStateManager
 * as a state change. initForEditor must run before activate, because refreshing reads the model it
 * stores.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellController;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.LabelCell;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.task.TaskNodeDPSectionModel;
import com.calnolio.sarah.client.task.TaskNodeUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.datamodel.task.NextTaskMilestonesIterator;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.UIManager;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

/**
 * A viewer for the milestones and actions of a task.
 */
public class TaskMilestoneAndActionsViewer extends InnerFormPanel implements Usable {

  /**
   * Column indices in the order configureColumns adds the columns; the formula and refresh address
   * cells by these values.
   */
  private static final int COLUMN_DATE = 0;
  private static final int COLUMN_DESCRIPTION = 1;
  private static final int COLUMN_DUE_DESCRIPTION = 2;

  private PanelModel model;
  private String milestonesKey;
  private String dateIntervalKey;
  private String taskStateKey;
  private boolean usable;
  private boolean active;
  private TaskStateManager stateManager;

  private final Sheet sheet = new Sheet();
  private final SheetTable sheetTable = new SheetTable(sheet);

  /**
   * Computes every cell on demand: label cells give the header texts, and body cells read the
   * matching milestone container from a freshly built milestone list.
   */
  private CellFormula formula = new CellFormula() {
    public Object getValue(Cell cell) {
      int rowIndex = cell.getRowIndex();
      int columnIndex = cell.getColumnIndex();

      if (cell instanceof LabelCell) {
        if (columnIndex == COLUMN_DATE) {
          return UIText.DE("Datum");
        } else if (columnIndex == COLUMN_DESCRIPTION) {
          return UIText.DE("Aktion/Meilenstein");
        } else if (columnIndex == COLUMN_DUE_DESCRIPTION) {
          return UIText.DE("Fälligkeit");
        } else {
          throw new IllegalArgumentException("snh: columnIndex: " + columnIndex);
        }
      } else {
        // The list is rebuilt from the model for each cell, so values always reflect the current
        // model rather than the rows built at the last refresh.
        List milestoneList = getMilestoneList();

        // A row index at or past the list size gets placeholder texts, with no date, instead of a
        // container lookup.
        if (rowIndex >= milestoneList.size()) {
          // empty table
          if (columnIndex == COLUMN_DATE) {
            return null;
          } else if (columnIndex == COLUMN_DESCRIPTION) {
            return UIText.DE("Kein Meilenstein definiert.");
          } else if (columnIndex == COLUMN_DUE_DESCRIPTION) {
            return "-";
          } else {
            throw new IllegalArgumentException("snh: columnIndex: " + columnIndex);
          }
        } else {
          TaskMilestoneContainer container = (TaskMilestoneContainer) milestoneList.get(rowIndex);

          if (columnIndex == COLUMN_DATE) {
            return container.getDueDay();
          } else if (columnIndex == COLUMN_DESCRIPTION) {
            return container.getDescription();
          } else if (columnIndex == COLUMN_DUE_DESCRIPTION) {
            return container.getDueDayDescription();
          } else {
            throw new IllegalArgumentException("snh: columnIndex: " + columnIndex);
          }
        }
      }
    }

    // Returning false rejects every edit, which keeps the sheet read-only.
    public boolean setValue(Cell cell, Object value) {
      // Never changeable cell
      return false;
    }
  };

  private PropertyChangeListener propertyListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // Events are dropped while inactive; activate refreshes, so changes made in the meantime
      // still show once the viewer is active again.
      if (!active) {
        return;
      }

      // Refresh display if changes to watched model properties occur
      if (dateIntervalKey.equals(evt.getPropertyName()) ||
              milestonesKey.equals(evt.getPropertyName()) ||
              taskStateKey.equals(evt.getPropertyName())) {
        refresh();
      }
    }
  };

  /*#
   Creates a milestone and actions viewer with a reference to the {@link
   TaskStateManager}, which is required to be able to perform state changes.
  */
  public TaskMilestoneAndActionsViewer(TaskStateManager stateManager) {
    // The manager is only used when a type 1 or type 2 row is clicked.
    this.stateManager = stateManager;
  }

  /*#
   Initializes this viewer by setting up a field that points to the model, by
   adding property listeners for the specified keys and by building the table.
  */
  public void initForEditor(PanelModel model, String milestonesKey, String dateIntervalKey, String taskStateKey) {
    // The keys are stored before the listener is registered, because the listener compares
    // incoming property names against them.
    this.milestonesKey = milestonesKey;
    this.dateIntervalKey = dateIntervalKey;
    this.taskStateKey = taskStateKey;

    model.getPropertyChangeFacade().addPropertyChangeListener(this.dateIntervalKey, propertyListener);
    model.getPropertyChangeFacade().addPropertyChangeListener(this.milestonesKey, propertyListener);
    model.getPropertyChangeFacade().addPropertyChangeListener(this.taskStateKey, propertyListener);
    // The model must be set before configureColumns, whose refresh calls getMilestoneList and
    // reads the model.
    this.model = model;

    initLayout();
    configureColumns();
  }

  public void activate() {
    // Refreshes at once to pick up any changes ignored while inactive.
    active = true;
    refresh();
  }

  public void deactivate() {
    active = false;
  }

  public void setUsable(boolean usable) {
    this.usable = usable;
  }

  @Override
  public boolean isUsable() {
    return usable;
  }

  /**
   * Passes the sorted milestone set, task state and date interval from the model to
   * NextTaskMilestonesIterator and copies everything it yields into a new list. The casts require
   * the model to hold values of exactly these types under the three keys.
   */
  public List getMilestoneList() {
    List solvedMilestoneList = new ArrayList();
    NextTaskMilestonesIterator iterator = new NextTaskMilestonesIterator(
            (SortedSet) model.get(milestonesKey),
            (TaskState) model.get(taskStateKey),
            (DateInterval) model.get(dateIntervalKey));
    while (iterator.hasNext()) {
      solvedMilestoneList.add(iterator.next());
    }
    return solvedMilestoneList;
  }

  private void initLayout() {
    // A single sheet table fills the top cell of the form, and row 0 takes up any extra vertical
    // space.
    sheetTable.setAutoCalcPreferredColumnWidth(true);
    FormLayout layout = FormLayout.createEmbeddedDefault(this);
    layout.add(0, 0, sheetTable, FormPanel.NORTH_FILL);
    layout.addRowToFillIfSpaceAvailable(0);
  }

  private void configureColumns() {
    // day column
    Column column = sheet.addColumn();
    // The date column shows the container's due day through the "day" cell type, centered.
    column.setCellType(new LNTableCellType("day"));
    column.setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat());

    // description column
    column = sheet.addColumn();
    column.setCellType(LNTableCellType.STRING_CELL_TYPE);
    column.setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat());

    // due day description column
    sheet.addColumn();
    //noinspection MagicConstant
    sheet.addColumnLabels().setFormat(LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat());

    // The formula must be set before the first refresh so the new rows have values to show.
    sheet.setFormula(formula);
    refresh();
  }

  /*! Fill in table rows with milestone information */
  private void refresh() {
    List milestoneList = getMilestoneList();

    // Rows are rebuilt from scratch, one per milestone, so stale formats and controllers from an
    // earlier list never survive.
    sheet.removeAllRows();
    for (int row = 0; row < milestoneList.size(); row++) {
      sheet.addRow();
    }

    if (!milestoneList.isEmpty()) {
      for (int row = 0; row < sheet.getRowCount(); row++) {
        TaskMilestoneContainer container = (TaskMilestoneContainer) milestoneList.get(row);

        //noinspection MagicConstant
        sheet.getRow(row).getCell(COLUMN_DUE_DESCRIPTION).setFormat(createDueDayFormat(container));
        //noinspection MagicConstant
        sheet.getRow(row).getCell(COLUMN_DESCRIPTION).setFormat(createDescriptionFormat(container));
        // getActionText throws for any type other than 0, 1 or 2, so a container with another type
        // stops the refresh here.
        sheet.getRow(row).getCell(COLUMN_DESCRIPTION).setToolTip(getActionText(container.getType()));

        // Each row gets its own controller bound to that row's container, which is what a click
        // acts upon.
        sheet.getRow(row).getCell(COLUMN_DESCRIPTION).setController(new MilestoneController(container));
      }
    }

    // Tells the table that rows and formats changed so it redraws.
    sheet.fireSheetChanged();
  }

  /**
   * Handles clicks on a description cell; only the single click before selection does anything,
   * and the other callbacks report that they did nothing.
   */
  private class MilestoneController implements CellController {
    private TaskMilestoneContainer container;

    public MilestoneController(TaskMilestoneContainer container) {
      this.container = container;
    }

    public UserActionList getUserActionList(Cell cell, LNTableContext context) {
      return null;
    }

    public boolean isPreSelectionClickEnabled(Cell cell) {
      // Clicks are handled only if arranger access is granted, the viewer's usable flag is false
      // and the current task node is not read-only. isEditable fails for models of any other type
      // than TaskNodeDPSectionModel, which the cast in preSelectionClicked relies on.
      return canArrange() && !isUsable() && isEditable();
    }

    public boolean preSelectionClicked(Cell cell) {
      if (container.getType() == 0) {
        // Show confirmation dialog and then perform finish change
        Lock lock = new Lock();
        TaskNodeDPSectionModel taskModel = (TaskNodeDPSectionModel) TaskMilestoneAndActionsViewer.this.model;
        TaskTreeDataNode currentTaskNode = taskModel.getCurrentTaskTreeDataNode();
        try {
          // Locking the node first means a failed lock aborts the action before the user is asked
          // anything.
          lock.lockObject(currentTaskNode.getObjectID());
        } catch (LockingException e) {
          LNExceptionDialogCreator.newDialog(taskModel.getContext())
                  .withTitle(UIText.DE("Locking fehlgeschlagen!"))
                  .withMessage(LNException.getMessageDataFrom(e))
                  .withThrowable(e)
                  .show();
          return false;
        }

        boolean confirm = LNOptionPane.showYesNoDialog(TaskMilestoneAndActionsViewer.this,
                UIText.DE("Meilenstein für erledigt erklären"),
                UIText.textDE("Möchten Sie den Meilenstein '%1' für erledigt erklären?")
                        .param("%1", container.getDescription()).build());

        if (!confirm) {
          // Declining releases the lock and still counts the click as handled.
          lock.unlockAllObjects();
          return true;
        }

        // Replace old container with new finished one and update milesone containers for the taskNode
        Set milestoneContainers = currentTaskNode.getMilestoneContainers();
        Iterator it = milestoneContainers.iterator();
        while (it.hasNext()) {
          TaskMilestoneContainer mc = (TaskMilestoneContainer) it.next();
          // Entries are matched by id, so the old unfinished entry is taken out before its
          // finished replacement is added to the same set.
          if (mc.getId() == container.getId()) {
            it.remove();
            break;
          }
        }

        // construct new milestone container and set all properties accordingly
        container = new TaskMilestoneContainer(container.getId(),
                container.getDueDay(), container.getDescription(), true);

        milestoneContainers.add(container);
        TaskNodeUpdateContainer updateContainer = TaskNodeUpdateContainer.createForSetMilesones(milestoneContainers);
        TaskNodeServlet taskNodeServlet;
        try {
          // The lock is handed to the servlet access for the update call; only the failure path
          // below releases it here.
          taskNodeServlet = ServletAccess.get(TaskNodeServlet.class, lock, true);
          taskNodeServlet.updateTaskNode(currentTaskNode.getObjectID(), updateContainer);
          return true;
        } catch (ServerAccessException e) {
          lock.unlockAllObjects();
          ServerAccessUIUtil.showErrorMessage(taskModel.getContext(), e);
          return false;
        }
      } else if (container.getType() == 1) {
        // Type 1 and type 2 are passed to the state manager as state codes of the same value.
        stateManager.changeState((byte) 1);
        return true;
      } else if (container.getType() == 2) {
        stateManager.changeState((byte) 2);
        return true;
      }

      // Unknown type: nothing to do
      return false;
    }

    public boolean preSelectionDoubleClicked(Cell cell) {
      return false;
    }

    public boolean postSelectionClicked(Cell cell) {
      return false;
    }

    public boolean postSelectionDoubleClicked(Cell cell) {
      return false;
    }

    public boolean spacePressed(Cell cell) {
      return false;
    }

    public void rowAppend(Cell cell) {
    }
  }

  private LNCellFormat createDescriptionFormat(TaskMilestoneContainer container) {
    // Description cells are bold, use the look-and-feel color stored under the UIManager key
    // shown, and display the container's symbol through MilestoneFormatter.
    LNCellFormat descriptionFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    descriptionFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
    descriptionFormat.setForeground(UIManager.getColor("Hyperlink.foreground"));
    descriptionFormat.setCellContentFormatter(new MilestoneFormatter(container));

    return descriptionFormat;
  }

  /**
   * Ignores the cell data and always returns the symbol of the container it was created for.
   */
  private static class MilestoneFormatter extends DefaultLNCellContentFormatter {
    private TaskMilestoneContainer container;

    public MilestoneFormatter(TaskMilestoneContainer container) {
      super(false, false);
      this.container = container;
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object data) {
      return container.getSymbol();
    }
  }

  /**
   * Always shows the overdue symbol, whatever the cell holds; it is used only for overdue due-day
   * cells.
   */
  private static class OverdueFormatter extends DefaultLNCellContentFormatter {
    public OverdueFormatter() {
      super(false, false);
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object data) {
      return Symbol.TASK_OVEWDUE_16;
    }
  }

  @NotNull
  private Data getActionText(byte type) {
    switch (type) {
      case 1:
        return UIText.DE("Aufgabe beginnen");
      case 0:
        return UIText.DE("Meilenstein für erledigt erklären");
      case 2:
        return UIText.DE("Aufgabe beenden");
      default:
        throw new IllegalArgumentException("snh: unknown type: " + type);
    }
  }

  private LNCellFormat createDueDayFormat(TaskMilestoneContainer container) {
    // Finished milestones always get a plain centered format, however far past their due day.
    if (container.isFinished()) {
      return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    }

    LNCellFormat dueDayFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    Date today = Date.today();
    // For example, a milestone due yesterday is shown red and bold with the overdue symbol, one
    // due today only bold, and one due tomorrow in the plain left-aligned format.
    if (container.getDueDay().isBefore(today)) {
      // overdue milestone
      dueDayFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
      dueDayFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
      dueDayFormat.setCellContentFormatter(new OverdueFormatter());
    } else if (container.getDueDay().equals(today)) {
      // milestone due today
      dueDayFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
    }

    return dueDayFormat;
  }

  private boolean canArrange() {
    // only for model type TaskNodeDPSectionModel: check if user has arranger access to node
    if ((model instanceof TaskNodeDPSectionModel) && !((TaskNodeDPSectionModel) model).hasArrangerAccess()) {
      return false;
    }

    return true;
  }

  private boolean isEditable() {
    if (!(model instanceof TaskNodeDPSectionModel)) {
      return false;
    }

    // check if current taskNode is editable by current user
    TaskTreeDataNode currentTaskNode = ((TaskNodeDPSectionModel) model).getCurrentTaskTreeDataNode();
    // A read-only current task node blocks all click actions via isPreSelectionClickEnabled.
    if (TaskNodeUtil.isReadOnlyTaskNode(currentTaskNode)) {
      return false;
    }

    return true;
  }
}
