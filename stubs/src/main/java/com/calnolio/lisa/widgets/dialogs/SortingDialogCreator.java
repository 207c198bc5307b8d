// Stand-in for the maker's library com.calnolio.lisa.widgets: a modal Swing dialog to put elements in order (up and down, or always alphabetically); its result holds the sorted list and the alphabetical choice.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.result.ResultMap;

public class SortingDialogCreator  {

	public static class Builder {
		private UIContext uiContext;
		private Data<?> title;
		private boolean alwaysAlphabeticallySortingAvailable;
		private boolean alwaysAlphabeticallySortingActive;
		private Comparator<?> comparator;
		private final List<Object> elements = new ArrayList<>();

		public Builder setUiContext(UIContext uiContext) {
			this.uiContext = uiContext;
			return this;
		}

		public Builder setTitle(Data<?> title) {
			this.title = title;
			return this;
		}

		public Builder setAlwaysAlphabeticallySortingAvailable(boolean available) {
			this.alwaysAlphabeticallySortingAvailable = available;
			return this;
		}

		public Builder setAlwaysAlphabeticallySortingActive(boolean active, Comparator<?> comparator) {
			this.alwaysAlphabeticallySortingActive = active;
			this.comparator = comparator;
			return this;
		}

		public Builder setElements(Collection<?> elements) {
			this.elements.clear();
			if (elements != null) {
				this.elements.addAll(elements);
			}
			return this;
		}

		/** Shows the dialog modally; the result holds "sortedChildren" (List) and "isAlwaysAlphabeticallySortingActive" (Boolean). */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public ResultMap<String> show() {
			XWindow w = uiContext == null ? null : uiContext.getXWindow();
			JDialog dialog = new JDialog(w instanceof java.awt.Window ? (java.awt.Window) w : null, title == null ? "" : String.valueOf(title));
			dialog.setModal(true);
			DefaultListModel<Object> listModel = new DefaultListModel<>();
			elements.forEach(listModel::addElement);
			JList<Object> list = new JList<>(listModel);
			JCheckBox alphabetically = new JCheckBox("Immer alphabetisch sortieren", alwaysAlphabeticallySortingActive);
			alphabetically.setVisible(alwaysAlphabeticallySortingAvailable);
			JButton up = new JButton("\u2191");
			JButton down = new JButton("\u2193");
			up.addActionListener(e -> move(list, listModel, -1));
			down.addActionListener(e -> move(list, listModel, 1));
			alphabetically.addActionListener(e -> {
				if (alphabetically.isSelected() && comparator != null) {
					List<Object> sorted = new ArrayList<>();
					for (int i = 0; i < listModel.size(); i++) {
						sorted.add(listModel.get(i));
					}
					sorted.sort((Comparator) comparator);
					listModel.clear();
					sorted.forEach(listModel::addElement);
				}
				up.setEnabled(!alphabetically.isSelected());
				down.setEnabled(!alphabetically.isSelected());
			});
			boolean[] confirmed = {false};
			JButton ok = new JButton("OK");
			JButton cancel = new JButton("Abbrechen");
			ok.addActionListener(e -> {
				confirmed[0] = true;
				dialog.dispose();
			});
			cancel.addActionListener(e -> dialog.dispose());
			JPanel moves = new JPanel(new GridLayout(2, 1));
			moves.add(up);
			moves.add(down);
			JPanel buttons = new JPanel();
			buttons.add(alphabetically);
			buttons.add(ok);
			buttons.add(cancel);
			dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
			dialog.getContentPane().add(moves, BorderLayout.EAST);
			dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(w instanceof Component ? (Component) w : null);
			dialog.setVisible(true);
			ResultMap<String> result = new ResultMap<>(!confirmed[0]);
			List<Object> sorted = new ArrayList<>();
			for (int i = 0; i < listModel.size(); i++) {
				sorted.add(listModel.get(i));
			}
			result.set("sortedChildren", sorted);
			result.set("isAlwaysAlphabeticallySortingActive", alwaysAlphabeticallySortingAvailable && alphabetically.isSelected());
			return result;
		}

		private static void move(JList<Object> list, DefaultListModel<Object> model, int step) {
			int i = list.getSelectedIndex();
			int j = i + step;
			if (i < 0 || j < 0 || j >= model.size()) {
				return;
			}
			Object o = model.remove(i);
			model.add(j, o);
			list.setSelectedIndex(j);
			SwingUtilities.invokeLater(() -> list.ensureIndexIsVisible(j));
		}
	}
}
