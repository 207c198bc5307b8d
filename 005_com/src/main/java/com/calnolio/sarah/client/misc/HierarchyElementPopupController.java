/*
 * Abstract base for tree-table popup controllers that routes user interaction events to
 * overridable hooks and builds the standard cut, copy, paste, delete, rename, sort and task
 * actions. userInteracted sorts events into column-label single clicks, double clicks and Enter
 * presses, and consumes the event only when the matching hook returns true; every hook returns
 * false unless a subclass overrides it. Each factory method creates an action on the stored
 * UIContext and sets its enabled state, usually combining the caller's condition with the
 * selection's own flag. The controller also serves as the cut action's callback and refreshes the
 * tree model when asked.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionSelection;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController;
import com.calnolio.lisa.widgets.treetable.ColumnLabelRow;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;

import java.util.Arrays;
import java.util.Collection;

/**
 * Base controller that creates the default cut, copy, paste, delete, rename and sort actions for hierarchy trees
 */
public abstract class HierarchyElementPopupController<T extends UserActionSelection> extends AbstractUserInteractionController<T> implements SarahUserActions.CutAllUserAction.Callback {
  private final UIContext uiContext;
  /**
   * Model notified by fireTreeTableDataChanged so the tree table redraws.
   */
  private final AbstractLNTreeTableViewModel treeViewModel;

  public HierarchyElementPopupController(UIContext uiContext, AbstractLNTreeTableViewModel treeViewModel) {
    this.uiContext = uiContext;
    this.treeViewModel = treeViewModel;
  }

  @Override
  public void fireTreeTableDataChanged() {
    treeViewModel.fireTreeTableDataChanged();
  }

  public final boolean isSingleClickInteractable(LNTreeTableCell treeTableCell) {
    // Only ColumnLabelRow nodes can be single-click interactable, and then only if the overridable
    // hook agrees.
    Object node = treeTableCell.getNode();
    return node instanceof ColumnLabelRow && isPreSelectionColumnLabelSingleClickInteractable(treeTableCell.getColumn(), ((ColumnLabelRow) node).getRow());
  }

  /**
   * Does nothing by default, can be overridden to implement tree specific behavior
   */
  protected boolean isPreSelectionColumnLabelSingleClickInteractable(int column, int columnLabelRow) {
    return false;
  }

  public final void userInteracted(LNTreeTableUserInteractionEvent event) {
    LNTreeTableCell interactedCell = event.getTreeTableContext().getInteractedCell();
    boolean consumeEvent = false;
    // Null nodes also land in this branch, but only a single click on an actual ColumnLabelRow
    // reaches the hook.
    if (interactedCell.getNode() == null || interactedCell.getNode() instanceof ColumnLabelRow) {
      // event type 1: single click on a column label
      boolean singleClick = event.getType() == 1;
      if (singleClick && interactedCell.getNode() instanceof ColumnLabelRow) {
        consumeEvent = handlePreSelectionColumnLabelSingleClick(interactedCell.getColumn(), ((ColumnLabelRow) interactedCell.getNode()).getRow());
      }
    } else {
      // event type 4: double click, event type 7: enter key
      if (event.getType() == 4) {
        consumeEvent = handlePostSelectionDoubleClick(interactedCell);
      } else if (event.getType() == 7) {
        consumeEvent = handleEnter(interactedCell);
      }
    }
    // Consumed only when a hook reports it handled the event, so otherwise other handlers still
    // see it.
    if (consumeEvent) {
      event.consume();
    }
  }

  /**
   * Does nothing by default, can be overridden to implement tree specific behavior
   */
  protected boolean handlePreSelectionColumnLabelSingleClick(int column, int columnLabelRow) {
    return false;
  }

  /**
   * By default the double click is not handled and the event is not consumed.
   */
  protected boolean handlePostSelectionDoubleClick(LNTreeTableCell interactedCell) {
    return false;
  }

  protected boolean handleEnter(LNTreeTableCell interactedCell) {
    return false;
  }

  protected final UIContext getUIContext() {
    return uiContext;
  }

  protected final AbstractLNTreeTableViewModel getTreeViewModel() {
    return treeViewModel;
  }

  protected UserAction createCutUserAction(final IdentifiableViewSelection selection, boolean enableCondition) {
    // Enabled only if both the caller's condition and the selection's cut flag hold; the selected
    // objects are wrapped in a list view of the array.
    UserAction action = new SarahUserActions.CutAllUserAction(uiContext, this, Arrays.asList(selection.getSelectedObjects()));
    action.setEnabled(enableCondition && selection.isCutActionEnabled());
    return action;
  }

  protected UserAction createCopyUserAction(final IdentifiableViewSelection identifiableViewSelection) {
    UserAction action = new SarahUserActions.CopyAllUserAction(uiContext, Arrays.asList(identifiableViewSelection.getSelectedObjects()));
    action.setEnabled(identifiableViewSelection.isCopyActionEnabled());
    return action;
  }

  protected UserAction createCopyAsHyperlinkAction(final IdentifiableViewSelection identifiableViewSelection) {
    UserAction action = new SarahUserActions.CopyAllAsHyperLinkUserAction(uiContext, Arrays.asList(identifiableViewSelection.getSelectedObjects()));
    action.setEnabled(identifiableViewSelection.isCopyAsHyperlinkActionEnabled());
    return action;
  }

  protected UserAction createPasteAsHyperlinkAction(TreeDataNode target, boolean enableCondition) {
    // Both paste factories are enabled by the caller's condition alone, with no selection check.
    UserAction action = new SarahUserActions.PasteAsLinkAllUserAction(uiContext, target);
    action.setEnabled(enableCondition);
    return action;
  }

  protected UserAction createPasteUserAction(TreeDataNode target, boolean enableCondition) {
    UserAction action = new SarahUserActions.PasteAllUserAction(uiContext, target);
    action.setEnabled(enableCondition);
    return action;
  }

  protected UserAction createAddTaskableUserAction(Collection target, boolean categoryRolap) {
    // Enabled by the categoryRolap argument alone.
    UserAction addTaskable = new SarahUserActions.CreateTaskNodesUserAction(uiContext, target);
    addTaskable.setEnabled(categoryRolap);
    return addTaskable;
  }

  protected UserAction createSortChildrenUserAction(TreeDataNodeSelection treeDataNodeSelection, boolean ascending, boolean enabledCondition) {
    // sortChildren() on the current node is called when the action is created, not when it runs,
    // and its result is handed to the action together with the sort direction.
    UserAction action = new SarahUserActions.SortChildrenUserAction<>(uiContext, treeDataNodeSelection
      .getCurrentNode(), treeDataNodeSelection.getCurrentNode().sortChildren(), ascending);
    action.setEnabled(enabledCondition && treeDataNodeSelection.isSortActionEnabled());
    return action;
  }

  protected UserAction createDeleteUserAction(final IdentifiableViewSelection selection, boolean enableCondition, LNTreeTableContext treeTableContext) {
    // Unlike the other factories, this uses the tree table context's UIContext, which shadows the
    // field.
    final UIContext uiContext = treeTableContext.getUIContext();
    UserAction action = new SarahUserActions.DeleteAllUserAction(uiContext, Arrays.asList(selection.getSelectedObjects()));
    action.setEnabled(enableCondition && selection.isDeleteActionEnabled());
    return action;
  }

  protected UserAction createRenameUserAction(final TreeDataNodeSelection selection, boolean enableCondition) {
    // Enabled only if the caller's condition and the selection's rename flag both hold.
    UserAction action = new SarahUserActions.RenameUserAction(uiContext, selection.getCurrentNode());
    action.setEnabled(enableCondition && selection.isRenameActionEnabled());
    return action;
  }
}
