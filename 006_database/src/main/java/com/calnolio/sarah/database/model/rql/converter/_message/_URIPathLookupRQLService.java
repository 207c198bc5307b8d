/*
 * Request and response messages for the reverse lookup: a table of URI paths comes in, and rows
 * that pair each path with an OID go out. ExecuteRequest validates the incoming columns and the
 * single-row shape when it is constructed, and afterwards only reads the uriPaths column through
 * getUriPathsIterator. ExecuteResponse registers three columns on its writer and, in fillRowData,
 * pulls rows from an iterator that the caller sets beforehand. Each row's index comes from a
 * counter in the UriPathsWithOids object, and the caller supplies the oid and uriPath values
 * through its setters.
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

public abstract class _URIPathLookupRQLService {

    public static class ExecuteRequest implements Request {
        private static final DataField<URIPath> uriPathsField = DataField.valueOf("uriPaths", URIPath.TYPE, true/*mandatory*/);
        private static final IndexField uriPathsIndexField = new IndexField("uriPathsIndex", true/*mandatory*/);
        private static final TableField uriPathsTableField = new TableField("uriPaths", uriPathsIndexField,
                new Field[]{uriPathsField});

        private final RequestReader requestReader;
        private final RequestReader uriPathsReader;

        public ExecuteRequest(final RequestReader requestReader) throws ResourceException {
            super();

            this.requestReader = requestReader;

            List<Field> fields = new LinkedList<>();
            addColumns(fields);
            // checkColumns runs before the table reader is fetched and before checkSingleRow, and
            // any of the three steps can throw ResourceException out of the constructor.
            this.requestReader.checkColumns(fields.toArray(new Field[fields.size()]));
            uriPathsReader = requestReader.getReader(uriPathsTableField);
            this.requestReader.checkSingleRow();
        }

        public Iterator<URIPath> getUriPathsIterator() throws ResourceException {
            try {
                Iterator<URIPath> iterator = uriPathsReader.getDataIterator(uriPathsField);
                // A missing iterator for the mandatory uriPaths field is reported as a contract
                // violation, not returned as null.
                if (iterator == null) throw ContractViolationException.mandatoryDataMissing(uriPathsField);
                return iterator;
            } catch (final ResourceException e) {
                // The helper hands back the same exception, so the catch only rethrows it.
                throw passThroughException(e);
            }
        }

        public boolean isReaderContentEmpty() {
            return requestReader.isReaderContentEmpty();
        }


        private static void addColumns(final List<Field> fields) {
            fields.add(uriPathsTableField);
        }

        private static ResourceException passThroughException(final ResourceException e) {
            return e;
        }
    }

    public static class ExecuteResponse implements Response {
        private final ResponseWriter responseWriter;
        private final ResponseWriter tableWriter;
        /**
         * Stays null until setUriPathsWithOidsIterator is called, and fillRowData rejects a null
         * value.
         */
        private Iterator<? extends UriPathsWithOids> uriPathsWithOidsIterator;
        private final UriPathsWithOids uriPathsWithOidsRow;

        public ExecuteResponse(final ResponseWriter responseWriter) {
            super();

            this.responseWriter = responseWriter;
            this.tableWriter = this.responseWriter.getTableWriter();
            // The row object is built once for the whole response and takes its own table writer
            // from responseWriter.
            this.uriPathsWithOidsRow = new UriPathsWithOids(this.responseWriter);

            final List<Field> fields = new LinkedList<>();
            addColumns(fields);
            this.responseWriter.setColumns(fields.toArray(new Field[fields.size()]));
        }

        /**
         * Sets the iterator which provides the set of {@link UriPathsWithOids} to use.
         */
        public void setUriPathsWithOidsIterator(final Iterator<? extends UriPathsWithOids> iterator) {
            uriPathsWithOidsIterator = iterator;
        }

        public UriPathsWithOids getUriPathsWithOids() {
            return uriPathsWithOidsRow;
        }

        /**
         * Example, with three rows from an iterator that yields the shared row object: the rows
         * get indices 0, 1 and 2. The first two are written with true; the third is written with
         * false, which stops the loop, and its counter is set back to 0. An empty iterator
         * produces only write(false).
         */
        public void fillRowData() throws ResourceException {
            try {
                if (uriPathsWithOidsIterator == null)
                    throw ContractViolationException.mandatoryDataMissing("UriPathsWithOids");
                while (true) {
                    boolean b = false;
                    if (uriPathsWithOidsIterator.hasNext()) {
                        UriPathsWithOids row = uriPathsWithOidsIterator.next();
                        row.fillRowData();
                        if (uriPathsWithOidsIterator.hasNext()) {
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
            UriPathsWithOids.addColumns(fields);
        }

        private static ResourceException passThroughException(final ResourceException e) {
            return e;
        }

        public static class UriPathsWithOids implements Response {
            private static final IndexField indexField = new IndexField("uriPathsWithOids.Index");
            private static final DataField<OID> oidField = DataField.valueOf("uriPathsWithOids.oid",
                    OID.TYPE,true/*mandatory*/);
            private static final DataField<URIPath> uriPathField = DataField.valueOf("uriPathsWithOids.uriPath",
                    URIPath.TYPE,true/*mandatory*/);

            private final ResponseWriter tableWriter;
            /**
             * Counts rows in the order fillRowData is called, starting at 0.
             */
            private int rowIndex = 0;

            private UriPathsWithOids(ResponseWriter tableWriter) {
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
             * Writes one row marked true after stamping its index, without the last-row reset done
             * by ExecuteResponse.fillRowData.
             */
            public void write() throws ResourceException {
                fillRowData();
                tableWriter.write(true);
            }

            /**
             * The order here fixes the columns set in ExecuteResponse's constructor: index, then
             * oid, then uriPath.
             */
            private static void addColumns(final List<Field> fields) {
                fields.add(indexField);
                fields.add(oidField);
                fields.add(uriPathField);
            }
        }
    }
}
