/*
 * Reads a create request that carries a name and a parent path. The constructor checks the columns
 * and the single row up front. getName and getParent then treat each value as mandatory and throw
 * a contract violation instead of returning null, and getParent also loads the parent element from
 * its path.
 */
package com.calnolio.sarah.database.model.tree.rql._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;

public abstract class _TaskableFolderRQLManager {
    public static class Create implements Request {

        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, true);
        private static final DataField<URIPath> parentField = DataField.valueOf("parent", URIPath.TYPE, true);

        private final RequestReader reader;

        public Create(RequestReader reader) throws ResourceException {
            this.reader = reader;

            List<Field> fields = new LinkedList<Field>();
            addColumns(fields);
            this.reader.checkColumns(fields.toArray(new Field[fields.size()]));

            this.reader.checkSingleRow();
        }

        /**
         * The reader is asked with a null default so that an absent value shows up as null, which
         * is then reported as missing mandatory data for the name column.
         */
        public Name getName() throws ResourceException {
            Name val = reader.getData(nameField, null);
            if (val == null)
                throw ContractViolationException.mandatoryDataMissing(nameField);
            return val;
        }

        public RQLHierarchyElement getParent() throws ResourceException {
            URIPath uriPath = reader.getData(parentField, null);
            if (uriPath == null)
                throw ContractViolationException.mandatoryDataMissing(parentField);
            // Loaded through ResourceUtil from the path, and the cast expects the loaded resource
            // to be an RQLHierarchyElement.
            return (RQLHierarchyElement) ResourceUtil.loadResource(RQLHierarchyElement.class, uriPath);
        }

        /**
         * Passes the reader's own emptiness check through to callers.
         */
        public boolean isReaderContentEmpty() {
            return this.reader.isReaderContentEmpty();
        }

        private static void addColumns(List<Field> fields) {
            fields.add(nameField);
            fields.add(parentField);
        }
    }
}
