/*
 * Supplies the client's main menu. When the access bridge has a virtual socket, it builds a menu
 * tree from a workspace view model and rebuilds it whenever that model reports a change. Plain
 * tree nodes become folder menu nodes, added recursively. Workspace element nodes become section
 * nodes, and their section classes are registered as available with the section manager. On a
 * model change, loaded sections whose key no longer occurs anywhere in the tree are removed first,
 * and then the menu is rebuilt; subclasses supply the default section key used during that
 * removal.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.mainmenu.AbstractMainMenuContext;
import com.calnolio.lisa.widgets.menutree.MenuNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;
import com.calnolio.sarah.client.workspace.WorkspaceNavigator;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

public abstract class SarahClientMainMenuContext extends AbstractMainMenuContext {


  private final WorkspaceNavigator workspaceNavigator;

  private final MenuModelListener menuModel;

  public SarahClientMainMenuContext(UIContainer uiContainer, SarahClientWorkspaceViewModel workspaceViewModel ) {
    super(uiContainer);

    // Without a virtual socket both fields stay null, so getWorkspaceNavigator returns null and
    // getMenuRoot fails with a NullPointerException.
    if( getAccessBridge().getVirtualSocket() != null ) {
      menuModel = new MenuModelListener(workspaceViewModel);

      workspaceNavigator = new WorkspaceNavigator(uiContainer, workspaceViewModel);
    } else {
      workspaceNavigator = null;
      menuModel = null;
    }
  }


  @Override
  public Symbol getSectionSymbol() {
    return Symbol.MAINMENU_16;
  }

  @NotNull
  @Override
  public Data getApplicationFrameTitle() {
    return UIText.DE("Willkommen");
  }

  @Override
  public AbstractMediaDocumentSource createMediaDocumentSource() {
    return new DefaultSarahMediaDocumentSource();
  }

  @Override
  public WorkspaceNavigator getWorkspaceNavigator() {
    return workspaceNavigator;
  }

  @NotNull
  @Override
  public UTC getLastLoginTime() {
    // Relies on a virtual socket being present; without one this call chain throws a
    // NullPointerException.
    return getAccessBridge().getVirtualSocket().readSessionInformation().getSessionUser().getLastLoginTime();
  }

  @Override
  public MenuNode getMenuRoot() {
    return menuModel.getMenuRoot2();
  }

  @Override
  public void menuNodeSelected(MenuNode menuNode) {
    // Folder nodes carry no section key and are ignored; if access to the section is refused, an
    // error dialog is shown and the exception does not propagate.
    if (menuNode.getSectionKey() != null) {
      try {
        getUIContainer().getSectionManager().loadSection(menuNode.getSectionKey(), true);
      } catch (InsufficientSectionAccessException e) {
        LNOptionPane.showErrorMessage(getUIContainer(), UIText.DE("Fehler beim Laden des Arbeitsbereichs"), LNException.getMessageDataFrom(e));
      }
    }
  }

  @Override
  public void menuNodeRollOver(MenuNode menuNode) {

  }

  protected abstract String getDefaultSectionKey();


  /**
   * Copies the children of treeDataNode into menuNode recursively, keeping their order. Each
   * workspace element child becomes a leaf section node, and the recursion does not descend into
   * its children.
   */
  private void addChildNodes(MenuNode menuNode, TreeDataNode<?> treeDataNode) {
    for (int i = 0; i < treeDataNode.getChildCount(); ++i) {
      TreeDataNode<?> childTreeDataNode = treeDataNode.getChild(i);
      if( ! (childTreeDataNode instanceof WorkspaceElementTreeDataNode) ) {
        Symbol symbol = childTreeDataNode.getSymbol();
        // A NIL symbol is replaced by the empty 16-pixel symbol, so every folder node gets some
        // icon.
        if (symbol.isNIL()) {
          symbol = Symbol.EMPTY_16;
        }

        MenuNode childMenuNode = new MenuNode(
            childTreeDataNode.getObjectID(),
            childTreeDataNode.getNameData(),
            symbol,
            null,
            null,
            treeDataNode.getParent() != null ? childTreeDataNode.getRowFormatID() : Resources.FORMAT_MENU_FOLDER,
            true);

        addChildNodes(childMenuNode, childTreeDataNode);
        menuNode.addChild(childMenuNode);
      }  else {
        SectionClass sectionClass = ((WorkspaceElementTreeDataNode<?>) childTreeDataNode).getSectionClass();
        MenuNode childMenuNode = createSectionNode(sectionClass, childTreeDataNode);
        menuNode.addChild(childMenuNode);

        // Registering the section class here keeps the set of available sections equal to the
        // sections that appear in the current tree, because rebuildMenu clears that set first.
        getUIContainer().getSectionManager().addAvailableSectionClass(sectionClass);
      }
    }
  }

  private MenuNode createSectionNode(SectionClass sectionClass, TreeDataNode<?> treeDataNode) {
    return new MenuNode(treeDataNode.getNameData(), treeDataNode.getObjectID(), sectionClass, treeDataNode.getRowFormatID(), false, () -> treeDataNode.getNameData());
  }

  /**
   * Depth-first search that returns true as soon as this node or any descendant is a workspace
   * element whose section class key equals key.
   */
  private boolean containsSectionKey(TreeDataNode<?> treeDataNode, String key) {
    if( treeDataNode instanceof WorkspaceElementTreeDataNode ) {
      if( ((WorkspaceElementTreeDataNode<?>) treeDataNode).getSectionClass().getKey().equals(key) ) {
        return true;
      }
    }

    for( TreeDataNode<?> childNode : treeDataNode.getChildren() ) {
      if( containsSectionKey(childNode, key)) {
        return true;
      }
    }
    return false;
  }



  private static SarahAccessBridge getAccessBridge() {
    // Fetches the singleton inside a privileged action, so permission checks stop at this class's
    // protection domain.
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }


  /**
   * Listens to the workspace model and owns the current menu root, which it replaces entirely on
   * every change.
   */
  private class MenuModelListener implements LNTreeTableModelListener {
    private final SarahClientWorkspaceViewModel model;


    private MenuNode menuRoot;


    private MenuModelListener(SarahClientWorkspaceViewModel model) {
      this.model = model;

      // Registers as a listener and builds the menu at once, so menuRoot is non-null when the
      // constructor returns.
      model.addTreeTableModelListener(this);
      rebuildMenu();
    }



    private void rebuildMenu() {
      menuRoot = new MenuNode(model.getRoot().getNameData(),
          Symbol.NIL, new MenuNode.Key(model.getRoot().getObjectID()),
          null, null,
          Resources.FORMAT_FOLDER_4_STANDARD_BOLD, true);

      // Clearing the set before addChildNodes means section classes from the previous tree do not
      // survive the rebuild.
      getUIContainer().getSectionManager().clearAvailableSectionClasses();
      addChildNodes(menuRoot, model.getRoot());

      // Observers are notified only after the new root is complete.
      fireMenuRootChanged();
    }

    private MenuNode getMenuRoot2() {
      return menuRoot;
    }



    @Override
    public void modelChanged(LNTreeTableModelEvent event) {
      UIContainer uiContainer = getUIContainer();
      for( Section<?,?> loadedSection : uiContainer.getSectionManager().getLoadedSections() ) {
        // Each loaded section whose key is gone from the tree is first dropped from the available
        // sections, with the default key passed along, and then unloaded. If access is refused, an
        // error dialog is shown and the loop moves on to the next section.
        if( ! containsSectionKey(model.getRoot(), loadedSection.getKey())) {
          try {
            uiContainer.getSectionManager().removeAvailableSection(loadedSection, getDefaultSectionKey());
            uiContainer.getSectionManager().removeLoadedSection(loadedSection);
          } catch (InsufficientSectionAccessException e) {
            LNOptionPane.showErrorMessage(uiContainer, UIText.DE("Fehler beim Laden des Arbeitsbereichs"), TextBlock.safeValueOf(e.getMessage()));
          }
        }
      }

      // The rebuild runs after the removals, for every change event, whether or not any section
      // was removed.
      rebuildMenu();
    }

  }


}
