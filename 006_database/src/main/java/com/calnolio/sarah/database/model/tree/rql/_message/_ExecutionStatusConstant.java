/*
 * Fills a response with a single name column. The constructor gathers the columns through
 * addColumns into a list, turns the list into an array and registers it on the writer before any
 * data is set. setName then fills the column, and fillRowData adds no further rows.
 */
package com.calnolio.sarah.database.model.tree.rql._message;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.text.Name;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

public abstract class _ExecutionStatusConstant {
    public static class Read implements Response {
        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, true);
        private final ResponseWriter writer;

        public Read(ResponseWriter writer) {
            this.writer = writer;
            List<Field> fields = new LinkedList<Field>();
            addColumns(fields);
            this.writer.setColumns(fields.toArray(new Field[fields.size()]));
        }

        public void setName(Name name) {
            writer.setData(nameField, name);
        }


        public void fillRowData() throws ResourceException {
        }

        /**
         * Appends the columns in the order the constructor registers them, which here is only the
         * name field.
         */
        private static void addColumns(List<Field> fields) {
            fields.add(nameField);
        }
    }
}
