// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: the panel on the left of an application frame: the workspace navigator above the main menu tree; choosing an entry tells the main menu context.
package com.calnolio.lisa.widgets.mainmenu;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.menutree.MenuNode;

public class WorkspaceNavigationPanel extends LNPanel implements Section<Object, Object> {

	public static final String KEY = "mainMenu";

	private final MainMenuContext mainMenuContext;
	private final JTree menuTree = new JTree(new DefaultTreeModel(null));
	/** Set while the panel itself changes the tree or its choice: no section is opened then. */
	private boolean choosingByProgram;

	public WorkspaceNavigationPanel(MainMenuContext mainMenuContext) {
		super(new BorderLayout());
		this.mainMenuContext = mainMenuContext;
		JComponent workspaceNavigator = mainMenuContext.getWorkspaceNavigator();
		if (workspaceNavigator != null) {
			add(workspaceNavigator, BorderLayout.NORTH);
		}
		menuTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		menuTree.addTreeSelectionListener(e -> {
			Object selected = menuTree.getLastSelectedPathComponent();
			if (!choosingByProgram && selected != null && ((DefaultMutableTreeNode) selected).getUserObject() instanceof MenuNode) {
				mainMenuContext.menuNodeSelected((MenuNode) ((DefaultMutableTreeNode) selected).getUserObject());
			}
		});
		JScrollPane scrollPane = new JScrollPane(menuTree);
		scrollPane.setPreferredSize(new Dimension(220, 100));
		add(scrollPane, BorderLayout.CENTER);
		mainMenuContext.addMenuRootListener(() -> {
			if (SwingUtilities.isEventDispatchThread()) {
				showMenuRoot();
			} else {
				SwingUtilities.invokeLater(this::showMenuRoot);
			}
		});
		showMenuRoot();
		// the entry of the section shown is the chosen one, however the section was opened
		com.calnolio.lisa.applicationframe.SectionManager sectionManager = mainMenuContext.getUIContainer() == null ? null
				: mainMenuContext.getUIContainer().getSectionManager();
		if (sectionManager != null) {
			sectionManager.getPropertyChangeFacade().addPropertyChangeListener(com.calnolio.lisa.applicationframe.SectionManager.CURRENT_SECTION,
					e -> selectSectionKey(e.getNewValue() == null ? null : ((Section<?, ?>) e.getNewValue()).getKey()));
			if (sectionManager.getCurrentSection() != null) {
				selectSectionKey(sectionManager.getCurrentSection().getKey());
			}
		}
	}

	/** Shows the context's menu root anew, all folders open, the entry of the same section key chosen again. */
	private void showMenuRoot() {
		Object selected = menuTree.getLastSelectedPathComponent();
		String selectedKey = selected == null ? null : ((MenuNode) ((DefaultMutableTreeNode) selected).getUserObject()).getSectionKey();
		MenuNode root = mainMenuContext.getMenuRoot();
		DefaultMutableTreeNode rootNode = root == null ? null : toTreeNode(root);
		choosingByProgram = true;
		try {
			((DefaultTreeModel) menuTree.getModel()).setRoot(rootNode);
			for (int row = 0; row < menuTree.getRowCount(); row++) {
				menuTree.expandRow(row);
			}
		} finally {
			choosingByProgram = false;
		}
		selectSectionKey(selectedKey);
	}

	/** Chooses the entry of the section key without opening it again. */
	private void selectSectionKey(String sectionKey) {
		choosingByProgram = true;
		try {
			for (int row = 0; sectionKey != null && row < menuTree.getRowCount(); row++) {
				MenuNode node = (MenuNode) ((DefaultMutableTreeNode) menuTree.getPathForRow(row).getLastPathComponent()).getUserObject();
				if (sectionKey.equals(node.getSectionKey())) {
					menuTree.setSelectionRow(row);
				}
			}
		} finally {
			choosingByProgram = false;
		}
	}

	private static DefaultMutableTreeNode toTreeNode(MenuNode menuNode) {
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(menuNode, menuNode.isFolder() || !menuNode.getChildren().isEmpty());
		for (MenuNode child : menuNode.getChildren()) {
			treeNode.add(toTreeNode(child));
		}
		return treeNode;
	}

	public MainMenuContext getMainMenuContext() {
		return mainMenuContext;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public NavigationController getNavigationController() {
		return null;
	}
}
