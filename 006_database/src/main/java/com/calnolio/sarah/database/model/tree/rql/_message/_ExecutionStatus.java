/*
 * Writes an execution status into a one-column response. The constructor registers the single URI
 * column on the writer, setExecutionStatus puts the status path into it, and write sends the row.
 * fillRowData adds nothing, because there is no nested table.
 */
package com.calnolio.sarah.database.model.tree.rql._message;

import com.calnolio.sarah.database.model.tree.rql.ExecutionStatus;

import ln.base_data.uri.URIPath;

import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

public abstract class _ExecutionStatus {
    public static class Read implements Response {
        private static final DataField<URIPath> statusPath = URI_COLUMN;
        private final ResponseWriter writer;

        public Read(ResponseWriter writer) {
            this.writer = writer;
            writer.setColumns(new Field[]{statusPath});
        }

        public void setExecutionStatus(@Nullable ExecutionStatus status) {
            // A null status is written as URIPath.NIL, so the column always gets a value.
            writer.setData(statusPath, status == null ? URIPath.NIL : status.getPath());
        }

        public void write() {
            writer.write(true);
        }

        public void fillRowData() {
        }
    }
}
