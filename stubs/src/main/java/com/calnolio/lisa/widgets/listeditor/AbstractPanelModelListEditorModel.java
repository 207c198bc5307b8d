// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a list editor model whose list is a value of a panel model.
package com.calnolio.lisa.widgets.listeditor;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public abstract class AbstractPanelModelListEditorModel<T> extends AbstractListEditorModel<T> {

	private final PanelModel panelModel;
	private final String key;
	private final String[] masterKeys;

	protected AbstractPanelModelListEditorModel(PanelModel panelModel, int masterColumn, int columnCount, LNTableCellType cellType, String key, String... masterKeys) {
		super(masterColumn, columnCount, cellType);
		this.panelModel = panelModel;
		this.key = key;
		this.masterKeys = masterKeys;
		if (panelModel != null) {
			panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, e -> fireTableDataChanged());
		}
	}

	protected AbstractPanelModelListEditorModel(PanelModel panelModel, int masterColumn, String key, String... masterKeys) {
		this(panelModel, masterColumn, 1, LNTableCellType.STRING_CELL_TYPE, key, masterKeys);
	}

	public PanelModel getPanelModel() {
		return panelModel;
	}

	public String getKey() {
		return key;
	}

	/** The list kept in the panel model under the key; made there if missing, which is no change of the panel model's values. */
	@Override
	protected List<T> getList() {
		List<T> list = panelModel == null ? null : panelModel.get(key);
		if (list == null) {
			list = new ArrayList<>();
			if (panelModel instanceof com.calnolio.lisa.panelwidgets.AbstractPanelModel) {
				((com.calnolio.lisa.panelwidgets.AbstractPanelModel) panelModel).setWithoutFire(key, list);
			} else if (panelModel != null) {
				panelModel.set(key, list);
			}
		}
		return list;
	}

	@Override
	public void setValue(int row, int column, Object value) {
		super.setValue(row, column, value);
		panelModel.firePropertyChange(key);
	}

	/** The list is the panel model's value, so the panel model hears of the change too. */
	@Override
	protected void fireModelChanged() {
		super.fireModelChanged();
		if (panelModel != null) {
			panelModel.firePropertyChange(key);
		}
	}

	@Override
	public void insertRow(int row, Object value) {
		super.insertRow(row, value);
		panelModel.firePropertyChange(key);
	}
}
