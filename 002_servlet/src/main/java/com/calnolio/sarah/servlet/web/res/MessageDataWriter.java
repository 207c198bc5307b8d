package com.calnolio.sarah.servlet.web.res;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

/**
 * A response writer that collects data under the current and legacy names of
 * each field. As soon as a field is set more than once, it switches to table
 * mode and collects the data in columns.
 */
final class MessageDataWriter extends ResponseWriter {

    /**
     * Starts false and, once set, never goes back; every later setData goes to the table writer.
     */
    private boolean tableMode = false;
    /**
     * Holds one value per current or legacy name while no name has been set twice.
     */
    private final Map<String, Data> dataByName = new HashMap<>();
    private final ColumnTableWriter tableWriter = new ColumnTableWriter();

    @Override
    public void setData(DataField field, Data data) {
        if (tableMode) {
            tableWriter.setData(field, data);
        }
        else {

            // The earlier value of a repeated name; the assert expects all names of the field to
            // carry the same earlier value.
            Data old = null;
            for (String name : (Collection<String>) (Collection) field.getCurrentAndLegacyNames()){
                Data oldData = dataByName.put(name, data);
                if (oldData != null) {
                    // Some field has been set multiple times. Switch to table mode.
                    assert old == null || old.equals(oldData);
                    old = oldData;
                    // A repeated name leaves the single-value map, so getData returns null for it
                    // from then on.
                    dataByName.remove(name);
                    tableMode = true;
                }
            }
            // The earlier value is replayed first, so the column keeps values in the order they
            // were set.
            if (tableMode) {
                tableWriter.setData(field, old);
                tableWriter.write(true);
                tableWriter.setData(field, data);
            }
        }
    }

    /**
     * Rows are closed on the table writer, not here.
     */
    @Override
    public void write(boolean isTable) {
    }

    @Override
    public ResponseWriter getTableWriter() {
        return tableWriter;
    }

    protected void doSetColumns(List<Field> columns) {
    }

    Data getData(String fieldName) {
        // Null if the name was never set, or was moved to the table writer.
        return dataByName.get(fieldName);
    }

    List<Data> getColumn(String columnName) {
        // Null if table mode was never entered or no field with this name reached the table.
        return tableWriter.columns.get(columnName);
    }

    private static final class ColumnTableWriter extends ResponseWriter {

        private final Map<String, List<Data>> columns = new HashMap<>();
        private int rowCount = 0;
        private boolean dirty = false;

        @Override
        public void setData(DataField field, Data data) {
            for (String name : (Collection<String>) (Collection) field.getCurrentAndLegacyNames()) {
                List<Data> column = columns.get(name);
                if (column == null) {
                    column = new ArrayList<>();
                    // Pads the new column so its next value lands at the current row index, e.g.
                    // rowCount 3 gives three nulls before the value at index 3.
                    while (column.size() < rowCount) { // if new column added later, add 'null' elements in front
                        column.add(null);
                    }
                    columns.put(name, column);
                }
                column.add(data);
            }
            dirty = true;
        }

        /**
         * Ends a row only if data arrived since the last call, and pads every column not set in
         * that row with null. With columns a and b and only a set in row 2, b gets a null so both
         * sizes equal 2.
         */
        @Override
        public void write(boolean isTable) {
            if (dirty) {
                rowCount++;
                for (List<Data> column : columns.values()) {
                    if (column.size() < rowCount) { // column did not reach current row in cases where no data has been added
                        column.add(null);
                    }
                }
            }
            dirty = false;
        }

        @Override
        public ResponseWriter getTableWriter() {
            // Nested table requests reuse the same columns.
            return this;
        }

        protected void doSetColumns(List<Field> columns) {
        }
    }
}
