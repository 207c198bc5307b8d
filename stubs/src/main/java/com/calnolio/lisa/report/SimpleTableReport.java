// Stand-in for the maker's library com.calnolio.lisa.report: a simple table (column headers with alignment, rows of values) sent from server to client and shown by SimpleTableReportViewer.
package com.calnolio.lisa.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class SimpleTableReport implements java.io.Serializable {

	public static final byte LEFT = 1;
	public static final byte CENTER = 2;
	public static final byte RIGHT = 3;

	/** An empty table; shared, so it must not be filled. */
	public static final SimpleTableReport EMPTY = new SimpleTableReport();

	/** One column: alignment, header lines, header spans and flags. */
	public static class Column implements java.io.Serializable {

		private final byte alignment;
		private final Data<?>[] headers;
		private final int[] spans;
		private final boolean sortable;
		private final boolean editable;
		private String key;

		Column(byte alignment, Data<?>[] headers, int[] spans, boolean sortable, boolean editable) {
			this.alignment = alignment;
			this.headers = headers == null ? new Data<?>[0] : headers.clone();
			this.spans = spans;
			this.sortable = sortable;
			this.editable = editable;
		}

		public byte getAlignment() {
			return alignment;
		}

		public Data<?>[] getHeaders() {
			return headers.clone();
		}

		public boolean isEditable() {
			return editable;
		}

		public String getKey() {
			return key;
		}
	}

	/** One cell: a value, maybe with a symbol and a link. */
	public static class Cell implements java.io.Serializable {

		private final Object value;
		private final Symbol symbol;
		private final String link;
		private final boolean enabled;
		private transient Object format;

		Cell(Object value, Symbol symbol, String link, boolean enabled) {
			this.value = value;
			this.symbol = symbol;
			this.link = link;
			this.enabled = enabled;
		}

		public Object getValue() {
			return value;
		}

		public Symbol getSymbol() {
			return symbol;
		}

		public String getLink() {
			return link;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public Object getFormat() {
			return format;
		}

		public void setFormat(Object format) {
			this.format = format;
		}

		@Override
		public String toString() {
			return value == null ? "" : value.toString();
		}
	}

	/** One row of cells. */
	public static class Row implements java.io.Serializable {

		private final List<Cell> cells = new ArrayList<>();
		private Object key;

		public Row addValue(Object value) {
			cells.add(new Cell(value, null, null, true));
			return this;
		}

		public Row addValue(Object value, Symbol symbol, String link) {
			cells.add(new Cell(value, symbol, link, true));
			return this;
		}

		public Row addValue(Object value, Symbol symbol, String link, boolean enabled) {
			cells.add(new Cell(value, symbol, link, enabled));
			return this;
		}

		public Cell getCell(int index) {
			return cells.get(index);
		}

		public List<Cell> getCells() {
			return Collections.unmodifiableList(cells);
		}

		public Object getKey() {
			return key;
		}

		public void setKey(Object key) {
			this.key = key;
		}
	}

	private final List<Column> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	private Data<?> headLine;
	private boolean sumRow;

	/** A column with one header (a Data); a null header goes to the overload for several headers. */
	public void addColumn(byte alignment, java.io.Serializable header, boolean sortable) {
		columns.add(new Column(alignment, header == null ? null : new Data<?>[] { (Data<?>) header }, null, sortable, false));
	}

	public void addColumn(byte alignment, Data<?>[] headers, boolean sortable) {
		columns.add(new Column(alignment, headers, null, sortable, false));
	}

	public void addColumn(byte alignment, Data<?>[] headers, boolean sortable, boolean editable) {
		columns.add(new Column(alignment, headers, null, sortable, editable));
	}

	public void addColumn(byte alignment, Data<?>[] headers, int[] spans, boolean sortable) {
		columns.add(new Column(alignment, headers, spans, sortable, false));
	}

	public void addColumn(byte alignment, Data<?>[] headers, int[] spans, boolean sortable, boolean editable) {
		columns.add(new Column(alignment, headers, spans, sortable, editable));
	}

	public void addLeftColumn(Data<?> header) {
		addColumn(LEFT, header, true);
	}

	public void addCenterColumn(Data<?> header) {
		addColumn(CENTER, header, true);
	}

	public void setColumnKey(int column, String key) {
		columns.get(column).key = key;
	}

	public List<Column> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public Row addRow() {
		Row row = new Row();
		rows.add(row);
		return row;
	}

	public List<Row> getRows() {
		return Collections.unmodifiableList(rows);
	}

	public int getRowCount() {
		return rows.size();
	}

	/** Marks that the last row shows the sums of the numeric columns. */
	public void addSumRow() {
		sumRow = true;
	}

	public void setHeadLine(Data<?> headLine) {
		this.headLine = headLine;
	}
}
