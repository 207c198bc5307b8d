/*
 * Describes the read and update messages for a node carrying a name, a file name, a length and
 * file content. Read declares every column on its writer up front, so the setters fill one
 * response row before fillRowData writes the child table from the stored iterator. Parent,
 * children and master are each written as a URIPath by a nested container that shares Read's
 * writer, or, for children, a table writer. Update checks the columns and the single-row shape in
 * its constructor, and its getters then read optional values with caller-given defaults.
 */
package com.calnolio.sarah.database.model.tree._message;

import com.calnolio.sarah.database.model.master_slave.rql.RQLMaster;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.AnyName;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Binary;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.IndexField;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;
import calnolio.plaf.jre.service.res.messaging.TableField;

import org.jetbrains.annotations.Nullable;

public abstract class _FileNode2 {

    /**
     * Response built in two phases: setters place values on the writer, then fillRowData emits the
     * child rows. setChildrenIterator must be called with a non-null iterator before fillRowData,
     * or that call fails.
     */
    public static class Read implements Response {

        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, true);
        private static final DataField<AnyName> anyNameField = DataField.valueOf("anyName", AnyName.TYPE,
                true);

        private static final DataField<Int32> levelField = DataField.valueOf("level", Int32.TYPE, true);
        private static final DataField<Symbol> iconField = DataField.valueOf("icon", Symbol.TYPE, true);
        private static final DataField<Binary> descriptionField = DataField.valueOf("description", Binary.TYPE,
                true);

        private static final DataField<FileURI> fileNameField = DataField.valueOf("fileName", FileURI.TYPE, true);
        private static final DataField<Int64> fileLengthField = DataField.valueOf("fileLength", Int64.TYPE, true);
        private static final DataField<Binary> fileContentField = DataField.valueOf("fileContent", Binary.TYPE,
                true);

        private static final DataField<RowFormat> rowFormatField = DataField.valueOf("rowFormat", RowFormat.TYPE,
                true);

        private final ResponseWriter writer;
        /**
         * Obtained once from writer.getTableWriter(); fillRowData calls write on it once per child
         * row.
         */
        private final ResponseWriter tableWriter; //for lists
        private final Read.ParentContainer parentContainer;
        /**
         * Stays null until setChildrenIterator is called; fillRowData treats null as missing
         * children data rather than as an empty list.
         */
        private @Nullable Iterator<? extends RQLHierarchyElement> childrenIterator;
        private final ChildrenContainer childrenContainer;
        private final MasterContainer masterContainer;

        /**
         * The containers are created before the columns are registered, and the registered order
         * comes from addColumns, so the column set is fixed before any setter runs.
         */
        public Read(ResponseWriter response) {
            this.writer = response;
            this.tableWriter = writer.getTableWriter();
            this.parentContainer = new ParentContainer(writer);
            this.childrenContainer = new Read.ChildrenContainer(writer);
            this.masterContainer = new MasterContainer(writer);

            List<Field> fieldList = new LinkedList<Field>();
            addColumns(fieldList);
            this.writer.setColumns(fieldList.toArray(new Field[fieldList.size()]));
        }

        public void setName(Name data) {
            this.writer.setData(nameField, data);
        }

        public void setAnyName(AnyName data) {
            this.writer.setData(anyNameField, data);
        }

        /**
         * The container turns a null parent into URIPath.NIL instead of skipping the field.
         */
        public final void setParent(@Nullable RQLHierarchyElement parent) {
            parentContainer.setRQLHierarchyElement(parent);
        }

        public void setLevel(Int32 data) {
            this.writer.setData(levelField, data);
        }

        /**
         * Primitive overload that wraps the value with Int32.valueOf and writes the same level
         * field as the Int32 version.
         */
        public void setLevel(int data) {
            this.writer.setData(levelField, Int32.valueOf(data));
        }

        public void setIcon(Symbol data) {
            this.writer.setData(iconField, data);
        }

        public void setDescription(Binary data) {
            this.writer.setData(descriptionField, data);
        }

        public void setFileName(FileURI data) {
            this.writer.setData(fileNameField, data);
        }

        public void setFileLength(Int64 data) {
            this.writer.setData(fileLengthField, data);
        }

        /**
         * Primitive overload that wraps the value with Int64.valueOf and writes the same
         * fileLength field.
         */
        public void setFileLength(long data) {
            this.writer.setData(fileLengthField, Int64.valueOf(data));
        }

        public void setFileContent(Binary data) {
            this.writer.setData(fileContentField, data);
        }

        public void setRowFormat(RowFormat data) {
            this.writer.setData(rowFormatField, data);
        }

        /**
         * Only stored here; the iterator is not read until fillRowData, so it must not be consumed
         * in between.
         */
        public void setChildrenIterator(@Nullable Iterator<? extends RQLHierarchyElement> data) {
            childrenIterator = data;
        }

        public final void setMaster(@Nullable RQLMaster master) {
            masterContainer.setRQLMaster(master);
        }

        /**
         * Writes one table row per child, passing true while another child follows. With children
         * a and b: a is set and write(true) is called, then b is set and write(false) is called,
         * and the loop stops. An empty iterator still leads to a single write(false), with no
         * child data set.
         */
        @Override public void fillRowData() throws ResourceException {
            try {
                if (childrenIterator == null) {
                    // The error names the children field, although the missing item is the
                    // iterator itself.
                    throw ContractViolationException.mandatoryDataMissing(ChildrenContainer.childrenField);
                }
                boolean _hasNext;
                do {
                    _hasNext = false;
                    if (childrenIterator.hasNext()) {
                        final RQLHierarchyElement x = childrenIterator.next();
                        childrenContainer.setRQLHierarchyElement(x);
                        // Checking hasNext again after next() tells this row whether it is the
                        // last, so the loop needs no extra pass.
                        if (childrenIterator.hasNext()) {
                            _hasNext = true;
                        }
                    }
                    tableWriter.write(_hasNext);
                } while (_hasNext);
            } catch(ResourceException exception) {
                throw unwrapException(exception);
            }
        }

        /**
         * Returns the exception unchanged, so each catch block rethrows the original
         * ResourceException.
         */
        private static ResourceException unwrapException(ResourceException exception) {
            return exception;
        }

        /**
         * Column order: name, anyName, parent, level, icon, description, fileName, fileLength,
         * fileContent, rowFormat, childrenIndex, children, master. The nested containers put their
         * columns at their own points in that sequence.
         */
        private static void addColumns(List<Field> fieldList) {
            fieldList.add(nameField);
            fieldList.add(anyNameField);
            ParentContainer.addColumns(fieldList);
            fieldList.add(levelField);
            fieldList.add(iconField);
            fieldList.add(descriptionField);
            fieldList.add(fileNameField);
            fieldList.add(fileLengthField);
            fieldList.add(fileContentField);
            fieldList.add(rowFormatField);
            ChildrenContainer.addColumns(fieldList);
            MasterContainer.addColumns(fieldList);
        }

        /**
         * Writes the parent path onto Read's main writer; it emits no rows of its own.
         */
        public static class ParentContainer implements Response {

            private static final DataField<URIPath> parentField = DataField.valueOf("parent", URIPath.TYPE,
                    true);

            private final ResponseWriter writer;

            private ParentContainer(ResponseWriter writer) {
                this.writer = writer;
            }

            public void setRQLHierarchyElement(@Nullable RQLHierarchyElement parent) {
                // A null parent becomes URIPath.NIL, so the field is always set when this is
                // called.
                this.writer.setData(parentField, parent == null ? URIPath.NIL : parent.getPath());
            }

            @Override public void fillRowData() {
                // The parentContainer is only a filler for the datafields. So nothing have to happen in here.
            }

            private static void addColumns(List<Field> fieldList) {
                fieldList.add(parentField);
            }
        }

        /**
         * Writes each child's index and path to the table writer that it gets from the writer
         * passed in.
         */
        public static class ChildrenContainer implements Response {

            private static final DataField<URIPath> childrenField = DataField.valueOf("children",
                    URIPath.TYPE, true);
            private static final IndexField childrenIndexField = new IndexField("childrenIndex");
            private static final TableField childrenTableField = new TableField("childrenContainer",
                    childrenIndexField, childrenField);

            private final ResponseWriter writer;
            /**
             * Counts the rows set so far; it is never reset, so indices run 0, 1, 2 in iteration
             * order for the life of the object.
             */
            private int rowIndex = 0;

            private ChildrenContainer(ResponseWriter writer) {
                this.writer = writer.getTableWriter();
            }

            public void setRQLHierarchyElement(@Nullable RQLHierarchyElement child) {
                // Post-increment: the first child gets index 0, and the counter then becomes 1.
                this.writer.setData(childrenIndexField, Int32.valueOf(rowIndex++));
                this.writer.setData(childrenField, child == null ? URIPath.NIL : child.getPath());
            }

            @Override public void fillRowData() {
                // The childrenContainer is only a filler for the datafields. So nothing have to happen in here.
            }

            private static void addColumns(List<Field> fieldList) {
                fieldList.add(childrenIndexField);
                fieldList.add(childrenField);
            }
        }

        /**
         * Writes the master path onto Read's main writer; a null master becomes URIPath.NIL.
         */
        public static class MasterContainer implements Response {

            private static final DataField<URIPath> masterField = DataField.valueOf("master", URIPath.TYPE,
                    true);

            private final ResponseWriter writer;

            private MasterContainer(ResponseWriter writer) {
                this.writer = writer;
            }

            public void setRQLMaster(@Nullable RQLMaster parent) {
                this.writer.setData(masterField, parent == null ? URIPath.NIL : parent.getPath());
            }

            @Override public void fillRowData() {
                // The masterContainer is only a filler for the datafields. So nothing have to happen in here.
            }

            private static void addColumns(List<Field> fieldList) {
                fieldList.add(masterField);
            }
        }
    }

    /**
     * Request whose fields may all be absent; each getter returns the caller's default when no
     * value is supplied.
     */
    public static class Update implements Request {

        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, false);
        private static final DataField<URIPath> parentField = DataField.valueOf("parent", URIPath.TYPE, false);
        private static final DataField<Symbol> iconField = DataField.valueOf("icon", Symbol.TYPE, false);
        private static final DataField<Binary> descriptionField = DataField.valueOf("description",
                Binary.TYPE, false);
        private static final DataField<FileURI> fileNameField = DataField.valueOf("fileName", FileURI.TYPE,
                false);
        private static final DataField<Binary> fileContentField = DataField.valueOf("fileContent",
                Binary.TYPE, false);
        private static final DataField<RowFormat> rowFormatField = DataField.valueOf("rowFormat",
                RowFormat.TYPE, false);

        private final RequestReader reader;

        /**
         * checkColumns runs before checkSingleRow, so both checks happen at construction and can
         * throw before any getter is used.
         */
        public Update(RequestReader request) throws ResourceException {
            this.reader = request;
            List<Field> fieldList = new LinkedList<Field>();
            addColumns(fieldList);
            this.reader.checkColumns(fieldList.toArray(new Field[fieldList.size()]));
            this.reader.checkSingleRow();
        }

        public Name getName(Name def) throws ResourceException {
            return reader.getData(nameField, def);
        }

        /**
         * A missing parent path returns def without touching storage; otherwise
         * ResourceUtil.loadResource resolves the path to an RQLHierarchyElement.
         */
        public RQLHierarchyElement getParent(RQLHierarchyElement def) throws ResourceException {
            try {
                URIPath parent = reader.getData(parentField, null);
                if(parent == null) {
                    return def;
                }
                return ResourceUtil.loadResource(RQLHierarchyElement.class, parent);
            } catch(ResourceException exception) {
                throw unwrapException(exception);
            }
        }

        public Symbol getSymbol(Symbol def) throws ResourceException {
            return reader.getData(iconField, def);
        }

        public Binary getDescription(Binary def) throws ResourceException {
            return reader.getData(descriptionField, def);
        }

        public FileURI getFileName(FileURI def) throws ResourceException {
            return reader.getData(fileNameField, def);
        }

        public Binary getFileContent(Binary def) throws ResourceException {
            return reader.getData(fileContentField, def);
        }

        public RowFormat getRowFormat(RowFormat def) throws ResourceException {
            return reader.getData(rowFormatField, def);
        }

        /**
         * Passes straight through to the reader.
         */
        @Override public boolean isReaderContentEmpty() { return reader.isReaderContentEmpty(); }

        /**
         * Lists the seven columns that checkColumns accepts; level, fileLength and anyName are not
         * among them.
         */
        private static void addColumns(List<Field> fieldList) {
            fieldList.add(nameField);
            fieldList.add(parentField);
            fieldList.add(iconField);
            fieldList.add(descriptionField);
            fieldList.add(fileNameField);
            fieldList.add(fileContentField);
            fieldList.add(rowFormatField);
        }

        private static ResourceException unwrapException(ResourceException exception) {
            return exception;
        }
    }
}
