// Stand-in for the maker's library com.calnolio.lisa.report: shows a SimpleTableReport as a sortable Swing table; links in cells go to a hyperlink handler.
package com.calnolio.lisa.report;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

public class SimpleTableReportViewer extends JPanel {

	/** The cells of the shown report by row and column (in model order). */
	public final class ReportTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return report.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return report.getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			Object[] headers = report.getColumns().get(column).getHeaders();
			StringBuilder sb = new StringBuilder();
			for (Object h : headers) {
				String s = String.valueOf(h);
				if (!s.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(s);
				}
			}
			return sb.toString();
		}

		@Override
		public Object getValueAt(int row, int column) {
			List<SimpleTableReport.Cell> cells = report.getRows().get(row).getCells();
			return column < cells.size() ? cells.get(column) : null;
		}

		/** The value of the cell (without symbol and link). */
		public Object getDataItem(int row, int column) {
			Object c = getValueAt(row, column);
			return c instanceof SimpleTableReport.Cell ? ((SimpleTableReport.Cell) c).getValue() : null;
		}
	}

	private SimpleTableReport report = SimpleTableReport.EMPTY;
	private final ReportTableModel tableModel = new ReportTableModel();
	/** As high as its rows (up to Swing's default height), so that reports stacked in a panel all fit. */
	private final JTable table = new JTable(tableModel) {
		@Override
		public java.awt.Dimension getPreferredScrollableViewportSize() {
			java.awt.Dimension size = super.getPreferredScrollableViewportSize();
			return new java.awt.Dimension(size.width, Math.min(size.height, Math.max(1, getRowCount()) * getRowHeight()));
		}
	};
	private final List<LNTableSelectionListener> selectionListeners = new ArrayList<>();
	private HyperlinkHandler hyperlinkHandler;
	private SimpleTableHyperlinkPopupController hyperlinkPopupController;
	private SimpleTableReportCellHandler cellHandler;
	private DPSectionModel model;
	private String modelKey;
	private com.calnolio.lisa.widgets.table.LNTableFormatModel formatModel = new com.calnolio.lisa.widgets.table.LNTableFormatModel();

	public SimpleTableReportViewer() {
		super(new BorderLayout());
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);
		// a cell's value in its display form (a day or time in the chosen date format); the row sorter keeps its stored form
		table.setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(
						value instanceof SimpleTableReport.Cell ? ((SimpleTableReport.Cell) value).getValue() : value));
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				if (row < 0 || col < 0 || hyperlinkHandler == null) {
					return;
				}
				Object cell = tableModel.getValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(col));
				if (cell instanceof SimpleTableReport.Cell && ((SimpleTableReport.Cell) cell).getLink() != null
						&& ((SimpleTableReport.Cell) cell).isEnabled()) {
					hyperlinkHandler.handleHyperlink(((SimpleTableReport.Cell) cell).getLink());
				}
			}
		});
	}

	public void setSimpleTable(SimpleTableReport report) {
		this.report = report == null ? SimpleTableReport.EMPTY : report;
		tableModel.fireTableStructureChanged();
		// the table is as high as its rows, so the panel lays it out again
		revalidate();
	}

	public void setSimpleTable(SimpleTableReport report, boolean keepSorting) {
		List<? extends javax.swing.RowSorter.SortKey> keys = table.getRowSorter() == null ? null : table.getRowSorter().getSortKeys();
		setSimpleTable(report);
		if (keepSorting && keys != null && table.getRowSorter() != null) {
			table.getRowSorter().setSortKeys(keys);
		}
	}

	/** Shows the report kept in the model under the key. */
	public void setModelAndKey(DPSectionModel model, String key) {
		this.model = model;
		this.modelKey = key;
		refresh();
	}

	public void refresh() {
		if (model != null && modelKey != null) {
			Object value = model.get(modelKey);
			if (value instanceof SimpleTableReport) {
				setSimpleTable((SimpleTableReport) value, true);
			}
		} else {
			tableModel.fireTableDataChanged();
		}
	}

	public void sort(int column, boolean ascending) {
		if (column < tableModel.getColumnCount()) {
			TableRowSorter<?> sorter = (TableRowSorter<?>) table.getRowSorter();
			sorter.setSortKeys(List.of(new javax.swing.RowSorter.SortKey(column,
					ascending ? javax.swing.SortOrder.ASCENDING : javax.swing.SortOrder.DESCENDING)));
		}
	}

	public void setHyperlinkHandler(HyperlinkHandler handler) {
		this.hyperlinkHandler = handler;
	}

	public void setHyperlinkPopupController(SimpleTableHyperlinkPopupController controller) {
		this.hyperlinkPopupController = controller;
	}

	public void setCellEditorHandler(SimpleTableReportCellHandler handler) {
		this.cellHandler = handler;
	}

	public void addSelectionListener(LNTableSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public ReportTableModel getTableModel() {
		return tableModel;
	}

	/** The value in the cell at the model row and column. */
	public Object getDataItem(int row, int column) {
		return tableModel.getDataItem(row, column);
	}

	public void setUsable(boolean usable) {
		table.setEnabled(usable);
	}

	/** The focused cell (model row and column), or null if no cell has the focus. */
	public com.calnolio.lisa.widgets.table.LNTableCell getFocusedCell() {
		int viewRow = table.getSelectionModel().getLeadSelectionIndex();
		int viewColumn = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
		if (viewRow < 0 || viewRow >= table.getRowCount()) {
			return null;
		}
		int column = viewColumn < 0 || viewColumn >= table.getColumnCount() ? 0 : table.convertColumnIndexToModel(viewColumn);
		return new com.calnolio.lisa.widgets.table.LNTableCell(table.convertRowIndexToModel(viewRow), column);
	}

	public com.calnolio.lisa.widgets.table.LNTableFormatModel getFormatModel() {
		return formatModel;
	}

	public void setFormatModel(com.calnolio.lisa.widgets.table.LNTableFormatModel formatModel) {
		this.formatModel = formatModel;
		repaint();
	}

	/** Prints the table as shown (Swing table printing, fitted to the page width). */
	public com.calnolio.lisa.util.print.PrintableComponent getPrintHandler() {
		java.awt.print.Printable printable = table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null);
		return printable::print;
	}
}
