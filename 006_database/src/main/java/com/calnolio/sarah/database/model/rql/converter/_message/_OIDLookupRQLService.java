/*
 * Request and response messages for a service that takes a table of OIDs and answers with rows
 * that pair an OID with a URI path. ExecuteRequest checks the reader's columns against the oids
 * table and requires a single row, then hands out an iterator over the OIDs. ExecuteResponse
 * declares the index, oid and uriPath columns and streams rows from an iterator that must be set
 * before fillRowData is called. One shared OidsWithUriPaths object writes each row's fields to its
 * table writer and numbers the rows with a running index.
 */
package com.calnolio.sarah.database.model.rql.converter._message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.identifier.OID;
import ln.base_data.num.Int32;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.IndexField;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;
import calnolio.plaf.jre.service.res.messaging.TableField;

public abstract class _OIDLookupRQLService {

    public static class ExecuteRequest implements Request {
        private static final DataField<OID> oidsField = DataField.valueOf("oids", OID.TYPE, true/*mandatory*/);
        private static final IndexField oidsIndexField = new IndexField("oidsIndex", true/*mandatory*/);
        private static final TableField oidsTableField = new TableField("oids", oidsIndexField,
                new Field[]{oidsField});

        private final RequestReader requestReader;
        private final RequestReader oidsReader;

        public ExecuteRequest(final RequestReader requestReader) throws ResourceException {
            super();

            this.requestReader = requestReader;

            // The constructor throws ResourceException, so a request with the wrong shape fails
            // here before any OID is read.
            List<Field> fields = new LinkedList<>();
            addColumns(fields);
            this.requestReader.checkColumns(fields.toArray(new Field[fields.size()]));
            oidsReader = requestReader.getReader(oidsTableField);
            this.requestReader.checkSingleRow();
        }

        public Iterator<OID> getOidsIterator() throws ResourceException {
            try {
                Iterator<OID> iterator = oidsReader.getDataIterator(oidsField);
                // A null iterator means the mandatory oids data is absent, and it is turned into a
                // contract violation instead of being returned.
                if (iterator == null) throw ContractViolationException.mandatoryDataMissing(oidsField);
                return iterator;
            } catch (final ResourceException e) {
                // passThroughException returns its argument unchanged, so the same
                // ResourceException is rethrown.
                throw passThroughException(e);
            }
        }

        public boolean isReaderContentEmpty() {
            return requestReader.isReaderContentEmpty();
        }


        private static void addColumns(final List<Field> fields) {
            fields.add(oidsTableField);
        }

        private static ResourceException passThroughException(final ResourceException e) {
            return e;
        }
    }

    public static class ExecuteResponse implements Response {
        private final ResponseWriter responseWriter;
        private final ResponseWriter tableWriter;
        /**
         * Set only through setOidsWithUriPathsIterator; if it is left null, fillRowData fails with
         * a mandatory-data violation.
         */
        private Iterator<? extends OidsWithUriPaths> oidsWithUriPathsIterator;
        private final OidsWithUriPaths oidsWithUriPathsRow;

        public ExecuteResponse(final ResponseWriter responseWriter) {
            super();

            this.responseWriter = responseWriter;
            this.tableWriter = this.responseWriter.getTableWriter();
            // The single row object gets its own table writer from responseWriter through a second
            // getTableWriter call.
            this.oidsWithUriPathsRow = new OidsWithUriPaths(this.responseWriter);

            final List<Field> fields = new LinkedList<>();
            addColumns(fields);
            this.responseWriter.setColumns(fields.toArray(new Field[fields.size()]));
        }

        /**
         * Sets the iterator which provides the set of {@link OidsWithUriPaths} to use.
         */
        public void setOidsWithUriPathsIterator(final Iterator<? extends OidsWithUriPaths> iterator) {
            oidsWithUriPathsIterator = iterator;
        }

        public OidsWithUriPaths getOidsWithUriPaths() {
            return oidsWithUriPathsRow;
        }

        /**
         * Example, with an iterator that returns the shared row object twice: the first row gets
         * index 0 and write(true). The second row gets index 1, and because hasNext is now false,
         * its index is reset to 0 and write(false) ends the table. With no rows, write(false) is
         * called once and no data is set.
         */
        public void fillRowData() throws ResourceException {
            try {
                if (oidsWithUriPathsIterator == null) throw ContractViolationException.mandatoryDataMissing("OidsWithUriPaths");
                while (true) {
                    boolean b = false;
                    if (oidsWithUriPathsIterator.hasNext()) {
                        OidsWithUriPaths row = oidsWithUriPathsIterator.next();
                        row.fillRowData();
                        if (oidsWithUriPathsIterator.hasNext()) {
                            b = true;
                        } else {
                            /* Reset the row index after the last row. */
                            row.rowIndex = 0;
                        }
                    }
                    tableWriter.write(b);
                    if (!b) break;
                }
            } catch (final ResourceException e) {
                throw passThroughException(e);
            }
        }

        private static void addColumns(final List<Field> fields) {
            OidsWithUriPaths.addColumns(fields);
        }

        private static ResourceException passThroughException(final ResourceException e) {
            return e;
        }

        public static class OidsWithUriPaths implements Response {
            private static final IndexField indexField = new IndexField("oidsWithUriPaths.Index");
            private static final DataField<OID> oidField = DataField.valueOf("oidsWithUriPaths.oid",
                    OID.TYPE,true/*mandatory*/);
            private static final DataField<URIPath> uriPathField = DataField.valueOf("oidsWithUriPaths.uriPath",
                    URIPath.TYPE,true/*mandatory*/);

            private final ResponseWriter tableWriter;
            /**
             * Incremented on every fillRowData call, and reset only after the last row of
             * ExecuteResponse.fillRowData.
             */
            private int rowIndex = 0;

            private OidsWithUriPaths(ResponseWriter tableWriter) {
                super();

                this.tableWriter = tableWriter.getTableWriter();
            }

            public void setOid(OID oid) {
                tableWriter.setData(oidField, oid);
            }

            public void setUriPath(URIPath uriPath) {
                tableWriter.setData(uriPathField, uriPath);
            }

            @Override
            public void fillRowData() throws ResourceException {
                tableWriter.setData(indexField, Int32.valueOf(rowIndex++));
            }

            /**
             * Stamps the next index and writes the row with true; unlike the response loop, it
             * never resets rowIndex.
             */
            public void write() throws ResourceException {
                fillRowData();
                tableWriter.write(true);
            }

            /**
             * This order becomes the response's column order: index, oid, uriPath.
             */
            private static void addColumns(final List<Field> fields) {
                fields.add(indexField);
                fields.add(oidField);
                fields.add(uriPathField);
            }
        }
    }
}
