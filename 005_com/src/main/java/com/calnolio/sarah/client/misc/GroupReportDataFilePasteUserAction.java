/*
 * Paste actions for group-report data files that only allow pasting when the server reports the
 * node's instance-document collection as open and the clipboard fits the target. The base class
 * keeps the target node and asks the server, behind a please-wait dialog, whether a node's
 * collection is open. It also walks parent links up to the nearest node whose delegate class is
 * one of the two collection classes. The DataFileElements variant requires that every clipboard
 * tree node sits under the very same collection node as the target. The AssignmentTable variant
 * only requires the same collection type, and when pasting from a different collection it asks for
 * a yes/no confirmation first.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahTaxonomyConfigurationViewConfigServlet;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;

import java.awt.event.ActionEvent;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

/**
 * Paste-action with additional checks for copying between data files in the GroupReport type.
 */
public class GroupReportDataFilePasteUserAction extends SarahUserActions.PasteAllUserAction {

  /**
   * Target node as given to the constructor; isClipboardCompatible compares against this one,
   * while the isEnabled checks use getCurrentNode from the superclass.
   */
  private TreeDataNode targetNode2;

  /**
   * Private, so only the nested subclasses below can create instances.
   */
  private GroupReportDataFilePasteUserAction(UIContext uiContext, TreeDataNode target) {
    super(uiContext, target);
    this.targetNode2 = target;
  }

  /**
   * @return True if the Group or Balance collection in the data-file is open
   */
  boolean isDocumentCollectionOpen(TreeDataNode interestingNode) {
    try {
      // The server query is wrapped in a lambda so the UI helper can run it while a please-wait
      // dialog is shown; its Boolean result is returned as is.
      ServerAccessCall<Boolean> call = () -> ServletAccess.get(SarahTaxonomyConfigurationViewConfigServlet.class)
        .readIsInstanceDocumentCollectionOpen(interestingNode.getObjectID());
      return ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(),
        UIText.DE("Element wird eingef\u00fcgt..."), call);
    }
    catch (ServerAccessException ex) {
      // A server access failure is shown to the user and counts as "not open", so isEnabled yields
      // false instead of failing.
      ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
      return false;
    }
    catch (Exception e) {
      // Any other exception is shown in a dialog titled with the action name and then rethrown to
      // the caller.
      LNExceptionDialogCreator.newDialog(getUIContext()).withTitle(getName()).withMessage(LNException.getMessageDataFrom(e)).withThrowable(e).show();
      throw e;
    }
  }

  /**
   * Returns true if every node in the clipboard belongs to the same document collection as the target node.
   *
   * @return true if the clipboard can be pasted to this node.
   */
  boolean isClipboardCompatible() {
    IdentifiableViewArrayClipboardContent fromClipboard = IdentifiableViewArrayClipboardContent.fromClipboard();
    // No pasteable content on the clipboard means nothing can be pasted.
    if (fromClipboard == null) {
      return false;
    }
    // Entries that are not TreeDataNodes are skipped, and an empty array yields true; otherwise
    // each node's collection must equal the target's. Example: target and clipboard node both
    // under collection A gives true, while one node under collection B gives false.
    for (IdentifiableView identifiableView : fromClipboard.getArray()) {
      if (identifiableView instanceof TreeDataNode) {
        TreeDataNode treeDataNode = (TreeDataNode) identifiableView;
        if (!findCollectionAncestor(targetNode2).equals(findCollectionAncestor(treeDataNode))) {
          return false;
        }
      }
    }
    return true;
  }

  TreeDataNode findCollectionAncestor(TreeDataNode treeDataNode) {
    // Starts at the node itself, so a collection node returns itself; otherwise it returns the
    // nearest collection ancestor, or null when the root is passed or the input is null.
    TreeDataNode current = treeDataNode;
    while (current != null) {
      if (isGroupOrBalanceCollection(current)) {
        break;
      }
      current = current.getParent();
    }
    return current;
  }

  private boolean isGroupOrBalanceCollection(IdentifiableView node) {
    // Exact match of the delegate class name against two fully qualified names; a null node is
    // never a collection.
    return node != null &&
      (Util.equals(node.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.GroupReportCollection") ||
        Util.equals(node.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.EBalanceCollection"));
  }

  /**
   * Paste action for the DataFileElement list; only enabled if the clipboard belongs to the same document collection.
   */
  public static class DataFileElementsPasteAllUserAction extends GroupReportDataFilePasteUserAction {

    /**
     * Supplied by the creator and ANDed into isEnabled.
     */
    private boolean pasteAllowed;

    public DataFileElementsPasteAllUserAction(UIContext uiContext, TreeDataNode target, boolean pasteAllowed) {
      super(uiContext, target);
      this.pasteAllowed = pasteAllowed;
    }

    @Override
    public boolean isEnabled() {
      // Because && short-circuits, the server round trip only happens once the superclass check
      // and pasteAllowed pass, and the clipboard check runs last.
      return super.isEnabled() && pasteAllowed && isDocumentCollectionOpen(getCurrentNode()) && isClipboardCompatible();
    }

  }

  /**
   * Paste action for the AssignmentTables; asks for confirmation if the clipboard comes from another document collection.
   */
  public static class AssignmentTablePasteAllUserAction extends GroupReportDataFilePasteUserAction {

    private boolean pasteAllowed;

    public AssignmentTablePasteAllUserAction(UIContext uiContext, TreeDataNode target, boolean pasteAllowed) {
      super(uiContext, target);
      this.pasteAllowed = pasteAllowed;
    }

    @Override
    public boolean isEnabled() {
      // Requires only the same collection type, not the same collection, so pasting from another
      // collection of that type stays enabled and doExecute decides whether to ask.
      return super.isEnabled() && pasteAllowed && isDocumentCollectionOpen(getCurrentNode()) && clipboardDelegateClassMatches();
    }

    @Override
    protected void doExecute(ActionEvent e) {
      IdentifiableViewArrayClipboardContent fromClipboard = IdentifiableViewArrayClipboardContent.fromClipboard();
      if (fromClipboard == null) {
        return;
      }
      IdentifiableView[] array = fromClipboard.getArray();
      // A warning is only considered when the collection is open, and any LinkTreeDataNode in the
      // clipboard suppresses it.
      boolean showWarning = isDocumentCollectionOpen(getCurrentNode());
      if (showWarning) {
        for (IdentifiableView o : array) {
          if (o instanceof LinkTreeDataNode) {
            showWarning = false;
            break;
          }
        }
      }
      // The same collection pastes without asking, and a different collection pastes only after
      // the user confirms; with no warning allowed (closed collection or links present) a
      // different collection is not pasted at all.
      boolean proceed = false;
      if (isClipboardCompatible()) {
        proceed = true;
      } else if (showWarning) {
        proceed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIName.DE("Warnung"), UIText.DE(
          "Beim Einf\u00fcgen der Zuordnungstabelle k\u00f6nnen aufgrund eines abweichenden Berichtsaufbaus Zuordnungen"
          + " aufgehoben werden. M\u00f6chten Sie fortfahren?"));
      }
      if (proceed) {
        // The actual paste is left to the inherited paste-all behaviour.
        super.doExecute(e);
      }
    }

    /**
     * The collection types of the current node and of the clipboard nodes must be the same.
     * @return true if the clipboard can be pasted to this node.
     */
    private boolean clipboardDelegateClassMatches() {
      IdentifiableViewArrayClipboardContent fromClipboard = IdentifiableViewArrayClipboardContent.fromClipboard();
      if (fromClipboard == null) {
        return false;
      }
      for (IdentifiableView identifiableView : fromClipboard.getArray()) {
        if (identifiableView instanceof TreeDataNode) {
          TreeDataNode treeDataNode = (TreeDataNode) identifiableView;
          // Either collection being null rejects the paste. Example: a target under
          // GroupReportCollection and a source under EBalanceCollection give false.
          TreeDataNode targetCollection = findCollectionAncestor(getCurrentNode());
          TreeDataNode sourceCollection = findCollectionAncestor(treeDataNode);
          if (targetCollection == null || sourceCollection == null
            || !targetCollection.getDelegateClass().equals(sourceCollection.getDelegateClass())) {
            return false;
          }
        }
      }
      return true;
    }
  }

}
