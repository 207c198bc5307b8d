// Stand-in for the maker's library com.calnolio.lisa.report: collects rows of column values and fills a SimpleTableReport with them (columns by header, in order of first use).
package com.calnolio.lisa.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

public class ColumnValueHandler {

	private final List<ColumnValue[]> rows = new ArrayList<>();

	public void addColumnValues(ColumnValue[] values) {
		rows.add(values.clone());
	}

	public void fill(SimpleTableReport report, boolean sortable) {
		Map<String, Integer> columns = new LinkedHashMap<>();
		for (ColumnValue[] row : rows) {
			for (ColumnValue v : row) {
				String h = String.valueOf(v.getHeader());
				if (!columns.containsKey(h)) {
					columns.put(h, columns.size());
					report.addColumn(v.getAlignment(), new Data<?>[] { v.getHeader() }, sortable);
				}
			}
		}
		for (ColumnValue[] row : rows) {
			ColumnValue[] ordered = new ColumnValue[columns.size()];
			for (ColumnValue v : row) {
				ordered[columns.get(String.valueOf(v.getHeader()))] = v;
			}
			SimpleTableReport.Row r = report.addRow();
			for (ColumnValue v : ordered) {
				if (v == null) {
					r.addValue("");
				} else {
					r.addValue(v.getValue(), v.getSymbol(), v.getLink());
				}
			}
		}
	}
}
