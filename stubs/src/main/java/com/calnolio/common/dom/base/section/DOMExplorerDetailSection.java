// Stand-in for the maker's library com.calnolio.common: the section of the DOM editor, in Swing: the tree of the DOM on the left, the detail panel section of the selected element on the right; it knows whether the DOM changed since it was loaded or saved.
package com.calnolio.common.dom.base.section;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.XWindow;

public class DOMExplorerDetailSection extends JPanel implements DOMUIContext {

	private static final long serialVersionUID = 1L;

	private final java.util.List<DOMUserActions.StatefulUserAction> statefulUserActions = new java.util.ArrayList<>();
	private final DOMSectionConfig sectionConfig;
	private final AbstractDOMRootNode root;
	private final UIContext openerContext;
	private final DOMDetailPanelController detailPanelController;
	private final DOMExplorerViewModel viewModel;
	private final JTree tree;
	private final JPanel detailArea = new JPanel(new BorderLayout());
	private final PropertyChangeListener modelListener = event -> commitChanges();
	private DOMDPSection currentDPSection;
	private XWindow window;
	private boolean changed;

	public DOMExplorerDetailSection(DOMSectionConfig sectionConfig, DOMExplorerConfig explorerConfig, AbstractDOMRootNode root,
			UIContext openerContext) {
		super(new BorderLayout());
		this.sectionConfig = sectionConfig;
		this.root = root;
		this.openerContext = openerContext;
		this.detailPanelController = sectionConfig.createDetailPanelController();
		this.viewModel = sectionConfig.createDOMExplorerViewModel(this, root, explorerConfig);
		tree = new JTree(viewModel);
		tree.setRootVisible(explorerConfig.isRootVisible(root));
		tree.setShowsRootHandles(true);
		for (int row = 0; row < tree.getRowCount(); row++) {
			// the levels shown open are counted from the first visible one
			if (tree.getPathForRow(row).getPathCount() <= explorerConfig.getShowLevelNumber() + (tree.isRootVisible() ? 0 : 1)) {
				tree.expandRow(row);
			}
		}
		// after the events already queued: a click's focus loss (a field writes its value then) comes after its selection
		tree.addTreeSelectionListener(event -> javax.swing.SwingUtilities.invokeLater(() -> showDetails(event.getNewLeadSelectionPath())));
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				showPopup(event);
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				showPopup(event);
			}
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), detailArea);
		Object divider = sectionConfig.getSectionProperties(openerContext).get("leftDividerLocation");
		split.setDividerLocation(divider instanceof Integer ? (Integer) divider : 300);
		add(split, BorderLayout.CENTER);
	}

	private void showPopup(MouseEvent event) {
		if (!event.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(event.getX(), event.getY());
		if (path != null) {
			tree.setSelectionPath(path);
			viewModel.getInteractionController().createPopupMenu((AbstractDOMNode) path.getLastPathComponent())
					.show(tree, event.getX(), event.getY());
		}
	}

	/** Builds the detail panel section of the element, after the values of the one shown before went to its element. */
	private void showDetails(TreePath path) {
		commitChanges();
		if (currentDPSection != null) {
			currentDPSection.getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(modelListener);
			currentDPSection.kill();
			currentDPSection = null;
		}
		detailArea.removeAll();
		AbstractDOMNode node = path == null ? null : (AbstractDOMNode) path.getLastPathComponent();
		if (node != null) {
			currentDPSection = detailPanelController.createDPSection(node, this, DOMGUIController.Mode.DP_SECTION);
		}
		if (currentDPSection != null) {
			currentDPSection.getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener(modelListener);
			detailArea.add(new JScrollPane(currentDPSection), BorderLayout.CENTER);
		}
		detailArea.revalidate();
		detailArea.repaint();
	}

	/** The values of the section shown go to its element; a change marks the DOM changed. */
	public void commitChanges() {
		if (currentDPSection != null && currentDPSection.getDPSectionModel().propHasChanged().isTrue()) {
			currentDPSection.getDPSectionModel().commitChanges();
			tree.repaint();
			markChanged();
		}
	}

	/** The DOM was changed (an element's values, or an element added or removed). */
	public void markChanged() {
		changed = true;
		statefulUserActions.forEach(DOMUserActions.StatefulUserAction::updateState);
	}

	/** Selects the element in the tree and shows its details. */
	public void select(AbstractDOMNode node) {
		java.util.LinkedList<Object> path = new java.util.LinkedList<>();
		for (AbstractDOMNode n = node; n != null; n = n.getParent()) {
			path.addFirst(n);
		}
		TreePath treePath = new TreePath(path.toArray());
		tree.expandPath(treePath.getParentPath());
		tree.setSelectionPath(treePath);
	}

	public void addStatefulUserAction(DOMUserActions.StatefulUserAction action) {
		statefulUserActions.add(action);
		action.updateState();
	}

	public AbstractDOMRootNode getCurrentDOMRoot() {
		return root;
	}

	@Override
	public DOMExplorerDetailSection getCurrentDOMSection() {
		return this;
	}

	/** The window the section is shown in. */
	public void setXWindow(XWindow window) {
		this.window = window;
	}

	@Override
	public XWindow getXWindow() {
		return window != null ? window : openerContext.getXWindow();
	}

	@Override
	public void navigateTo(NavigationPoint navigationPoint) {
		openerContext.navigateTo(navigationPoint);
	}

	public UIContext getUIContext() {
		return this;
	}

	public boolean hasChanged() {
		return changed;
	}

	public void clearChangeFlag() {
		changed = false;
		statefulUserActions.forEach(DOMUserActions.StatefulUserAction::updateState);
	}

	public DOMSectionConfig getSectionConfig() {
		return sectionConfig;
	}

	public XWindow getXWindowOrNull() {
		return window;
	}
}
