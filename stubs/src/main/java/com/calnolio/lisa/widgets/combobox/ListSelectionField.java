// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a selection field over a list or a combo box model; may show items through extractors.
package com.calnolio.lisa.widgets.combobox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ListSelectionField extends SelectionField {

	private LNComboBoxModel<Object> lnComboBoxModel;
	private final List<Function<Object, Object>> displayValueExtractors = new ArrayList<>();

	public ListSelectionField() {
		this(new DefaultLNComboBoxModel<>());
	}

	/** The tool tip as the text of the data (none for null). */
	public void setToolTipText(ln.base_data.Data<?> text) {
		setToolTipText(text == null ? null : String.valueOf(text));
	}

	public ListSelectionField(Object[] items) {
		this(java.util.Arrays.asList(items));
	}

	/** A field offering the items; none while the caller has no list (null). */
	public ListSelectionField(Collection<?> items) {
		this(new DefaultLNComboBoxModel<Object>(items == null ? new ArrayList<Object>() : new ArrayList<Object>(items)));
	}

	@SuppressWarnings("unchecked")
	public ListSelectionField(LNComboBoxModel<?> model) {
		setLNComboBoxModel(model);
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object shown = value;
				for (Function<Object, Object> f : displayValueExtractors) {
					shown = f.apply(shown);
				}
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
	}

	private Object lastValidSelection;

	/** Each item the user selects is checked; a refused one is named to the user and the choice goes back. */
	public ListSelectionField(LNComboBoxModel<?> model, SelectionFieldValidator validator) {
		this(model);
		lastValidSelection = getSelectedItem();
		addActionListener(e -> {
			Object selected = getSelectedItem();
			if (selected == lastValidSelection) {
				return;
			}
			try {
				validator.checkSelection(selected);
				lastValidSelection = selected;
			} catch (com.calnolio.lisa.selection.SelectionException ex) {
				javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage());
				setSelectedItem(lastValidSelection);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setLNComboBoxModel(LNComboBoxModel<?> model) {
		this.lnComboBoxModel = (LNComboBoxModel<Object>) model;
		setModel(lnComboBoxModel);
	}

	/** A new model of the field is the one that getOriginalModel hands out from now on. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void setModel(javax.swing.ComboBoxModel model) {
		if (model instanceof LNComboBoxModel) {
			this.lnComboBoxModel = (LNComboBoxModel<Object>) model;
		}
		super.setModel(model);
	}

	public LNComboBoxModel<Object> getLNComboBoxModel() {
		return lnComboBoxModel;
	}

	public LNComboBoxModel<Object> getOriginalModel() {
		return lnComboBoxModel;
	}

	public void addDisplayValueExtractor(Function<Object, Object> extractor) {
		displayValueExtractors.add(extractor);
	}

	public void activate() {
		if (lnComboBoxModel instanceof com.calnolio.lisa.panelwidgets.PanelComboBoxModel) {
			((com.calnolio.lisa.panelwidgets.PanelComboBoxModel) lnComboBoxModel).activate();
		}
	}

	public void deactivate() {
		if (lnComboBoxModel instanceof com.calnolio.lisa.panelwidgets.PanelComboBoxModel) {
			((com.calnolio.lisa.panelwidgets.PanelComboBoxModel) lnComboBoxModel).deactivate();
		}
	}
}
