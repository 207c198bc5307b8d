// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a panel that edits the rows of a list editor model in a table.
package com.calnolio.lisa.widgets.listeditor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

public class ListEditor extends JPanel implements Usable, XComponent {

	/** Adds an empty row when the user asks for a new one. */
	public interface AddEmptyRowHandler {
		void addEmptyRow(int selectedRow);
	}

	private final JTable table = new JTable();
	private AbstractListEditorModel<?> model;
	private boolean usable = true;
	private boolean printAvailable = true;
	private boolean moveAvailable = true;
	private boolean addAndRemoveAvailable = true;
	private boolean useAlternatingBackground = true;
	private AddEmptyRowHandler addEmptyRowHandler;
	private Consumer<String> hyperlinkHandler;
	private final List<Runnable> listViewModelEditorListeners = new ArrayList<>();

	public ListEditor() {
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		// A click on a cell with a reference hands the reference to the hyperlink handler.
		table.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				if (model != null && hyperlinkHandler != null && row >= 0 && column >= 0) {
					String reference = model.getReference(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
					if (reference != null) {
						hyperlinkHandler.accept(reference);
					}
				}
			}
		});
	}

	public ListEditor(AbstractListEditorModel<?> model) {
		this();
		setModel(model);
	}

	public void setModel(AbstractListEditorModel<?> model) {
		this.model = model;
		table.setModel(model);
	}

	public AbstractListEditorModel<?> getListEditorModel() {
		return model;
	}

	public void addListViewModelEditorListener(Runnable listener) {
		listViewModelEditorListeners.add(listener);
	}

	public void setAddEmptyRowHandler(AddEmptyRowHandler handler) {
		this.addEmptyRowHandler = handler;
	}

	public void setHyperlinkHandler(Consumer<String> handler) {
		this.hyperlinkHandler = handler;
	}

	public void setAddAndRemoveAvailable(boolean available) {
		this.addAndRemoveAvailable = available;
	}

	public void setMoveAvailable(boolean available) {
		this.moveAvailable = available;
	}

	public void setPrintAvailable(boolean available) {
		this.printAvailable = available;
	}

	public void setUseAlternatingBackground(boolean use) {
		this.useAlternatingBackground = use;
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		table.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
