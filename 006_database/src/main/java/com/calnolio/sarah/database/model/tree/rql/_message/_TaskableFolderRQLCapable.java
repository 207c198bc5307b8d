/*
 * Maps a folder-like hierarchy element to and from the messaging layer. Read sets scalar values on
 * the main writer, and fillRowData streams one nested table row per child through the table
 * writer. ParentContainer and ChildrenContainer add their own columns and turn an element into its
 * URI path, or into URIPath.NIL for null. Update checks a request against its four columns and a
 * single row, then returns each value or a default that the caller supplies.
 */
package com.calnolio.sarah.database.model.tree.rql._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.AnyName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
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

public abstract class _TaskableFolderRQLCapable {
    public static class Read implements Response {

        /**
         * Every Read column passes true as the third argument, whereas the Update columns pass
         * false.
         */
        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, true);
        private static final DataField<Int32> levelField = DataField.valueOf("level", Int32.TYPE, true);
        private static final DataField<Symbol> iconField = DataField.valueOf("icon", Symbol.TYPE, true);
        private static final DataField<RowFormat> rowFormatField = DataField.valueOf("rowFormat", RowFormat.TYPE, true);
        private static final DataField<Binary> descriptionField = DataField.valueOf("description", Binary.TYPE, true);
        private static final DataField<AnyName> anyNameField = DataField.valueOf("anyName", AnyName.TYPE, true);

        private final ResponseWriter writer;
        private final ResponseWriter tableWriter;

        private final ParentContainer parentContainer;

        private Iterator<? extends RQLHierarchyElement> childrenIterator;
        private final ChildrenContainer childrenContainer;


        /**
         * ParentContainer writes to this main writer directly, and ChildrenContainer writes to the
         * writer's table writer. The columns are registered in the order that addColumns fixes.
         */
        public Read(ResponseWriter writer) {
            this.writer = writer;
            this.tableWriter = writer.getTableWriter();

            this.parentContainer = new ParentContainer(this.writer);
            this.childrenContainer = new ChildrenContainer(this.writer);

            List<Field> fields = new LinkedList<Field>();
            addColumns(fields);
            this.writer.setColumns(fields.toArray(new Field[fields.size()]));
        }

        public void setName(Name name) {
            writer.setData(nameField, name);
        }

        /**
         * Delegates to ParentContainer, which writes the element's path into the parent column, or
         * URIPath.NIL when the element is null.
         */
        public final void setParent(RQLHierarchyElement rqlHierarchyElement) {
            parentContainer.setRQLHierarchyElement(rqlHierarchyElement);
        }

        public void setLevel(Int32 v) {
            writer.setData(levelField, v);
        }

        public void setLevel(int v) {
            writer.setData(levelField, Int32.valueOf(v));
        }

        public void setIcon(Symbol v) {
            writer.setData(iconField, v);
        }

        public void setRowFormat(RowFormat v) {
            writer.setData(rowFormatField, v);
        }

        public void setDescription(Binary v) {
            writer.setData(descriptionField, v);
        }

        /**
         * Only stores the iterator. Nothing is read from it until fillRowData, so it must be set
         * before that call, and that call consumes it.
         */
        public void setChildrenIterator(Iterator<? extends RQLHierarchyElement> it) {
            this.childrenIterator = it;
        }

        public void setAnyName(AnyName v) {
            writer.setData(anyNameField, v);
        }


        public void fillRowData() throws ResourceException {
            // Without an iterator the children table cannot be written, so the missing iterator is
            // reported as missing mandatory data for the children column.
            if (this.childrenIterator == null)
                throw ContractViolationException.mandatoryDataMissing(ChildrenContainer.childrenField);

            boolean moreToCome;
            // Each pass calls write once and passes whether another row follows. With children A
            // and B, A gets index 0 and write(true), then B gets index 1 and write(false), and the
            // loop ends. With no children, nothing is set and write(false) runs once.
            do {
                moreToCome = false;
                if (this.childrenIterator.hasNext()) {
                    RQLHierarchyElement next = this.childrenIterator.next();
                    this.childrenContainer.setRQLHierarchyElement(next);
                    // This is checked after the element is taken, so the last child is written
                    // with false, which ends the table.
                    if (this.childrenIterator.hasNext())
                        moreToCome = true;
                }
                this.tableWriter.write(moreToCome);
            } while (moreToCome);

        }

        /**
         * Fixes the column order that the writer receives: name, parent, level, icon, rowFormat,
         * description, childrenIndex, children, anyName. Reordering these lines changes that
         * order.
         */
        private static void addColumns(List<Field> fields) {
            fields.add(nameField);
            ParentContainer.addColumns(fields);
            fields.add(levelField);
            fields.add(iconField);
            fields.add(rowFormatField);
            fields.add(descriptionField);
            ChildrenContainer.addColumns(fields);
            fields.add(anyNameField);
        }

        /**
         * The private constructor limits creation to code inside _TaskableFolderRQLCapable. In
         * Read it shares the main writer, so the parent column belongs to the outer row.
         */
        public static class ParentContainer implements Response {

            private static final DataField<URIPath> parentField = DataField.valueOf("parent", URIPath.TYPE, true);
            private final ResponseWriter writer;

            private ParentContainer(ResponseWriter writer) {
                this.writer = writer;
            }

            public void setRQLHierarchyElement(@Nullable RQLHierarchyElement v) {
                writer.setData(parentField, v == null ? URIPath.NIL : v.getPath());
            }


            public void fillRowData() {
            }


            private static void addColumns(List<Field> fields) {
                fields.add(parentField);
            }
        }

        public static class ChildrenContainer implements Response {

            private static final DataField<URIPath> childrenField = DataField.valueOf("children", URIPath.TYPE, true);
            private static final IndexField indexField = new IndexField("childrenIndex");
            private static final TableField tableField = new TableField("childrenContainer", indexField, new Field[]{childrenField});
            private final ResponseWriter writer;
            /**
             * Starts at zero and only grows. The object never resets it between fillRowData calls.
             */
            private int rowIndex = 0;

            private ChildrenContainer(ResponseWriter writer) {
                // Keeps the table writer rather than the main writer, so the index and the child
                // path go into the nested rows.
                this.writer = writer.getTableWriter();
            }

            public void setRQLHierarchyElement(@Nullable RQLHierarchyElement v) {
                // Uses post-increment, so the first child gets index 0 and the next gets 1. In
                // every row the index is set before the path.
                this.writer.setData(indexField, Int32.valueOf(this.rowIndex++));
                this.writer.setData(childrenField, v == null ? URIPath.NIL : v.getPath());
            }


            public void fillRowData() {
            }


            /**
             * Adds the index before the child path, and Read places both between description and
             * anyName.
             */
            private static void addColumns(List<Field> fields) {
                fields.add(indexField);
                fields.add(childrenField);
            }
        }

    }

    /**
     * Reads an update request in which each getter falls back to the default the caller passes
     * when a value is absent.
     */
    public static class Update implements Request {

        private static final DataField<Name> nameField = DataField.valueOf("name", Name.TYPE, false);
        private static final DataField<URIPath> parentField = DataField.valueOf("parent", URIPath.TYPE, false);
        private static final DataField<Symbol> iconField = DataField.valueOf("icon", Symbol.TYPE, false);
        private static final DataField<Binary> descriptionField = DataField.valueOf("description", Binary.TYPE, false);

        private final RequestReader reader;


        public Update(RequestReader reader) throws ResourceException {
            this.reader = reader;

            List<Field> fields = new LinkedList<Field>();
            addColumns(fields);
            // The column check and the single-row check run in the constructor and can throw
            // ResourceException, so the getters are only reached after both have passed.
            this.reader.checkColumns(fields.toArray(new Field[fields.size()]));

            this.reader.checkSingleRow();
        }

        public Name getName(Name def) throws ResourceException {
            return reader.getData(nameField, def);
        }

        /**
         * Reads the path with a null default so that an absent value can be told apart. When a
         * path is present it is loaded as an RQLHierarchyElement through ResourceUtil; otherwise
         * def is returned unchanged.
         */
        public RQLHierarchyElement getParent(RQLHierarchyElement def) throws ResourceException {
            URIPath uriPath = reader.getData(parentField, null);
            return (uriPath == null ? def : (RQLHierarchyElement) ResourceUtil.loadResource(RQLHierarchyElement.class, uriPath));
        }

        public Symbol getIcon(Symbol def) throws ResourceException {
            return reader.getData(iconField, def);
        }

        public Binary getDescription(Binary def) throws ResourceException {
            return reader.getData(descriptionField, def);
        }


        public boolean isReaderContentEmpty() {
            return this.reader.isReaderContentEmpty();
        }

        private static void addColumns(List<Field> fields) {
            fields.add(nameField);
            fields.add(parentField);
            fields.add(iconField);
            fields.add(descriptionField);
        }
    }
}
