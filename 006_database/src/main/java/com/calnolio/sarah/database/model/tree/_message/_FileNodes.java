/*
 * Reads a create request that adds a node with a name, a parent, a file name and file content, and
 * optionally a master. The constructor checks the columns and the single-row shape before any
 * getter runs. Name, file name and content raise a contract violation when they are absent. Parent
 * and master are given as paths and resolved to resources through ResourceUtil.loadResource.
 */
package com.calnolio.sarah.database.model.tree._message;

import com.calnolio.sarah.database.model.master_slave.rql.RQLMaster;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.other.Binary;
import ln.base_data.text.Name;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;

public abstract class _FileNodes {

    /**
     * Request in which name, parent, fileName and fileContent are required by the getters, and
     * master is optional with a caller default.
     */
    public static class Create implements Request {

        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, true);
        private static final DataField<URIPath> parentField = DataField.valueOf("parent", URIPath.TYPE, true);
        private static final DataField<FileURI> fileNameField = DataField.valueOf("fileName", FileURI.TYPE, true);
        private static final DataField<Binary> fileContentField = DataField.valueOf("fileContent", Binary.TYPE,
                true);
        private static final DataField<URIPath> masterField = DataField.valueOf("master", URIPath.TYPE,
                false);

        private final RequestReader reader;

        /**
         * Validation happens here, so a malformed request fails when the object is built, not on a
         * later getter call.
         */
        public Create(RequestReader request) throws ResourceException {
            this.reader = request;
            List<Field> fieldList = new LinkedList<>();
            addColumns(fieldList);
            this.reader.checkColumns(fieldList.toArray(new Field[fieldList.size()]));
            this.reader.checkSingleRow();
        }

        /**
         * Reads with a null default so that absence can be told apart from a value, then throws
         * mandatoryDataMissing naming the name field.
         */
        public Name getName() throws ResourceException {
            try {
                final Name name = reader.getData(nameField, null);
                if (name == null) {
                    throw ContractViolationException.mandatoryDataMissing(nameField);
                }
                return name;
            } catch (ResourceException exception) {
                throw unwrapException(exception);
            }
        }

        /**
         * Resolves the parent path with loadResource; unlike the other getters, this one does no
         * null check of its own.
         */
        public RQLHierarchyElement getParent() throws ResourceException {
            URIPath uriPath = reader.getData(parentField, null);
            return ResourceUtil.loadResource(RQLHierarchyElement.class, uriPath);
        }

        /**
         * Same null-to-violation pattern as getName, applied to the file name.
         */
        public FileURI getFileName() throws ResourceException {
            try {
                final FileURI fileName = reader.getData(fileNameField, null);
                if (fileName == null) {
                    throw ContractViolationException.mandatoryDataMissing(fileNameField);
                }
                return fileName;
            } catch (ResourceException exception) {
                throw unwrapException(exception);
            }
        }

        /**
         * Same pattern again: missing content is reported against fileContentField.
         */
        public Binary getFileContent() throws ResourceException {
            try {
                final Binary fileContent = reader.getData(fileContentField, null);
                if (fileContent == null) {
                    throw ContractViolationException.mandatoryDataMissing(fileContentField);
                }
                return fileContent;
            } catch (ResourceException exception) {
                throw unwrapException(exception);
            }
        }

        /**
         * An absent master path returns def; a present one is loaded as an RQLMaster.
         */
        public RQLMaster getMaster(RQLMaster def) throws ResourceException {
            try {
                URIPath master = reader.getData(Create.masterField, null);
                if (master == null) {
                    return def;
                }
                return ResourceUtil.loadResource(RQLMaster.class, master);
            } catch (ResourceException exception) {
                throw unwrapException(exception);
            }
        }

        @Override public boolean isReaderContentEmpty() {
            return reader.isReaderContentEmpty();
        }

        private static void addColumns(List<Field> fieldList) {
            fieldList.add(nameField);
            fieldList.add(parentField);
            fieldList.add(fileNameField);
            fieldList.add(fileContentField);
            fieldList.add(masterField);
        }

        /**
         * Identity function: the catch blocks rethrow the same exception object.
         */
        private static ResourceException unwrapException(ResourceException exception) {
            return exception;
        }
    }

}
