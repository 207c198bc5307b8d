// Stand-in for the maker's library com.calnolio.common: chooses one node below the given DOM roots (a combo box of the nodes); an accepted choice is stored in the section model under the key.
package com.calnolio.common.dom.base.detailpanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

public class DOMTreeSelectionField extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Decides whether a chosen path is allowed. */
	public abstract static class AbstractValidator {

		public abstract void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException;
	}

	private final JComboBox<AbstractDOMNode> comboBox = new JComboBox<>();
	private final JLabel message = new JLabel(" ");

	public DOMTreeSelectionField(DOMDPSectionModel model, String key, AbstractValidator validator, AbstractDOMNode[] roots) {
		super(new BorderLayout());
		List<AbstractDOMNode> nodes = new ArrayList<>();
		for (AbstractDOMNode root : roots) {
			for (Iterator<AbstractDOMNode> it = root.getTreeIterator(); it.hasNext();) {
				nodes.add(it.next());
			}
		}
		comboBox.setModel(new DefaultComboBoxModel<>(nodes.toArray(new AbstractDOMNode[0])));
		Object current = model.get(key);
		comboBox.setSelectedItem(nodes.contains(current) ? current : null);
		comboBox.addActionListener(e -> {
			AbstractDOMNode node = (AbstractDOMNode) comboBox.getSelectedItem();
			if (node == null) {
				return;
			}
			try {
				validator.validateSelection(new TreeSelectionFieldTreePath(pathOf(node)));
				message.setText(" ");
				model.set(key, node);
			} catch (SelectionException ex) {
				message.setText(String.valueOf(ex.getMessageData()));
			}
		});
		add(comboBox, BorderLayout.CENTER);
		add(message, BorderLayout.SOUTH);
	}

	private static TreePath pathOf(AbstractDOMNode node) {
		List<Object> path = new ArrayList<>();
		for (AbstractDOMNode n = node; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		return new TreePath(path.toArray());
	}
}
