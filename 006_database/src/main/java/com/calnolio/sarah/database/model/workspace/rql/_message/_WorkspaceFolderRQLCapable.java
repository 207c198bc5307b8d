/*
 * Describes the messages for reading and updating a workspace folder. Read writes one response row
 * of the folder's names, parent path, level, icon and description, and puts the folder's child
 * paths into an indexed children table. Update validates a single-row request and returns each
 * optional value or a default supplied by the caller. Each class builds its column list once in a
 * static addColumns, so the header set or checked in the constructor matches the fields used
 * later. Read's setters and setChildrenIterator must be called before fillRowData. Element
 * references are sent as URIPath values, and a null element becomes URIPath.NIL.
 */
package com.calnolio.sarah.database.model.workspace.rql._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.AnyName;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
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

public abstract class _WorkspaceFolderRQLCapable {
	
	public static class Read implements Response {
		
		public Read(ResponseWriter writer) {
			// This writer and the one ChildrenContainer keeps both come from getTableWriter on the
			// same ResponseWriter.
			this.tableWriter = writer.getTableWriter();
			this.writer = writer;
			this.parentContainer = new ParentContainer(this.writer);
			this.childrenContainer = new ChildrenContainer(this.writer);
			
			// The column order is name, uiName, anyName, parent, level, icon, description,
			// childrenIndex, children. It is set once here, before any setter runs.
			List<Field> columns = new LinkedList<Field>();
			addColumns(columns);
			this.writer.setColumns(columns.toArray(new Field[columns.size()]));
		}
		
		private final ResponseWriter
			writer,
			tableWriter;
		
		
		public void setName(Name name) {
			writer.setData(nameField, name);
		}
		
		
		public void setUiName(UIName name) {
			writer.setData(uiNameField, name);
		}
		
		
		public void setAnyName(AnyName name) {
			writer.setData(anyNameField, name);
		}
		
		
		private final ParentContainer parentContainer;
		
		public final void setParent(RQLHierarchyElement object) {
			parentContainer.setRQLHierarchyElement(object);
		}
		
		
		public void setLevel(Int32 data) {
			writer.setData(levelField, data);
		}
		public void setLevel(int javaInt) {
			writer.setData(levelField, Int32.valueOf(javaInt));
		}
		
		
		public void setIcon(Symbol symbol) {
			writer.setData(iconField, symbol);
		}
		
		
		public void setDescription(Binary data) {
			writer.setData(descriptionField, data);
		}
		
		
		private final ChildrenContainer childrenContainer;
		
		/**
		 * This stays null until setChildrenIterator is called, and fillRowData rejects that state.
		 * An empty child list must be passed as an empty iterator.
		 */
		private Iterator<? extends RQLHierarchyElement> childrenIterator;
		
		public void setChildrenIterator(Iterator<? extends RQLHierarchyElement> iterator) {
			this.childrenIterator = iterator;
		}
		
		
		/**
		 * Writes one table row per child and passes true to write while another child follows.
		 * Example with children A and B: the first pass sets A at index 0, sees hasNext true and
		 * calls write(true). The second pass sets B at index 1, sees hasNext false and calls
		 * write(false). With an empty iterator the loop still runs once and writes a single row
		 * with false, without setting any child data.
		 */
		public void fillRowData() throws ResourceException {
			try {
				// A null iterator throws a mandatory-data error that names the children field.
				if(childrenIterator == null) {
					throw ContractViolationException.mandatoryDataMissing(ChildrenContainer.childrenField);
				}
				boolean iterate = true;
				while(iterate) {
					iterate = false;
					if(childrenIterator.hasNext()) {
						RQLHierarchyElement object = childrenIterator.next();
						childrenContainer.setRQLHierarchyElement(object);
						if(childrenIterator.hasNext()) {
							iterate = true;
						}
					}
					// write runs on every pass, even when the iterator was empty from the start,
					// so each call to fillRowData writes at least one row.
					tableWriter.write(iterate);
				}
			} catch (ResourceException ex) {
				// asResourceException returns its argument unchanged, so the original exception is
				// rethrown.
				throw asResourceException(ex);
			}
		}
		
		
		private static void addColumns(List<Field> columns) {
			columns.add(nameField);
			columns.add(uiNameField);
			columns.add(anyNameField);
			ParentContainer.addColumns(columns);
			columns.add(levelField);
			columns.add(iconField);
			columns.add(descriptionField);
			ChildrenContainer.addColumns(columns);
		}
		/**
		 * Every Read field passes true as the third argument of DataField.valueOf, while the
		 * Update fields with the same names pass false.
		 */
		private static final DataField<Name>
			nameField = DataField.valueOf("name", Name.TYPE, true);
		private static final DataField<UIName>
			uiNameField = DataField.valueOf("uiName", UIName.TYPE, true);
		private static final DataField<AnyName>
			anyNameField = DataField.valueOf("anyName", AnyName.TYPE, true);
		private static final DataField<Int32>
			levelField = DataField.valueOf("level", Int32.TYPE, true);
		private static final DataField<Symbol>
			iconField = DataField.valueOf("icon", Symbol.TYPE, true);
		private static final DataField<Binary>
			descriptionField = DataField.valueOf("description", Binary.TYPE, true);
		
		private static ResourceException asResourceException(ResourceException exception) {
			return exception;
		}
		
		
		
		/**
		 * Writes the parent path into the main row's parent column through the writer it shares
		 * with Read. The private constructor means only Read creates it.
		 */
		public static class ParentContainer implements Response {
			private ParentContainer(ResponseWriter writer) {
				this.writer = writer;
			}
			
			private final ResponseWriter
				writer;
			
			
			
			public void setRQLHierarchyElement(@Nullable RQLHierarchyElement object) {
				// A null parent is written as URIPath.NIL, so the column always gets a value when
				// this is called.
				writer.setData(parentField, object == null ? URIPath.NIL : object.getPath());
			}
			

			public void fillRowData() {}
			
			private static void addColumns(List<Field> columns) {
				columns.add(parentField);
			}
			private static final DataField<URIPath>
				parentField = DataField.valueOf("parent", URIPath.TYPE, true);
		}
		
		/**
		 * Fills the nested children table, whose rows pair a childrenIndex with a children path.
		 * Each call to setRQLHierarchyElement fills the cells of one row, and Read.fillRowData
		 * writes the row.
		 */
		public static class ChildrenContainer implements Response {
			private static final DataField<URIPath>
				childrenField = DataField.valueOf("children", URIPath.TYPE, true);
			private static final IndexField
				indexField = new IndexField("childrenIndex");
			private static final TableField
				tableField = new TableField("childrenContainer", indexField, new Field[] {childrenField});
			
			private ChildrenContainer(ResponseWriter writer) {
				this.tableWriter = writer.getTableWriter();
			}
			private final ResponseWriter tableWriter;
			/**
			 * Incremented on every setRQLHierarchyElement call and never reset, so indexes run 0,
			 * 1, 2 in call order for as long as this Read lives.
			 */
			private int rowCounter = 0;
			
			
			public void setRQLHierarchyElement(@Nullable RQLHierarchyElement object) {
				// The post-increment gives the first child index 0 and leaves the counter at 1.
				tableWriter.setData(indexField, Int32.valueOf(rowCounter++));
				tableWriter.setData(childrenField, object == null ? URIPath.NIL : object.getPath());
			}
			
			
			public void fillRowData() {}
			
			
			private static void addColumns(List<Field> columns) {
				columns.add(indexField);
				columns.add(childrenField);
			}
		}
	}
	
	
	public static class Update implements Request {
		
		
		/**
		 * Checks that the request has the uiName, parent, icon and description columns and a
		 * single row. If either check throws, no Update is created.
		 */
		public Update(RequestReader reader) throws ResourceException {
			this.reader = reader;
			
			List<Field> columns = new LinkedList<Field>();
			addColumns(columns);
			this.reader.checkColumns(columns.toArray(new Field[columns.size()]));
			this.reader.checkSingleRow();
		}
		
		
		private final RequestReader reader;
		
		
		/**
		 * Returns defaultValue when the request leaves uiName out. getIcon and getDescription do
		 * the same.
		 */
		public UIName getUiName(UIName defaultValue) throws ResourceException {
			return reader.getData(uiNameField, defaultValue);
		}
		
		
		public RQLHierarchyElement getParent(RQLHierarchyElement defaultValue) throws ResourceException {
			// A null default lets an absent parent be detected. Absence returns defaultValue
			// without loading anything, and a present path is loaded as an RQLHierarchyElement.
			URIPath uri = reader.getData(parentField, null);
			try {
				if(uri == null) {
					return defaultValue;
				}
			} catch (ResourceException ex) {
				throw asResourceException(ex);
			}
			return ResourceUtil.loadResource(RQLHierarchyElement.class, uri);
		}
		
		
		public Symbol getIcon(Symbol defaultValue) throws ResourceException {
			return reader.getData(iconField, defaultValue);
		}
		
		
		public Binary getDescription(Binary defaultValue) throws ResourceException {
			return reader.getData(descriptionField, defaultValue);
		}
		
		
		public boolean isReaderContentEmpty() {
			return reader.isReaderContentEmpty();
		}
		
		
		private static void addColumns(List<Field> columns) {
			columns.add(uiNameField);
			columns.add(parentField);
			columns.add(iconField);
			columns.add(descriptionField);
		}
		/**
		 * Each field passes false as the third argument, while Read passes true for its fields of
		 * the same names.
		 */
		private static final DataField<UIName>
			uiNameField = DataField.valueOf("uiName", UIName.TYPE, false);
		private static final DataField<URIPath>
			parentField = DataField.valueOf("parent", URIPath.TYPE, false);
		private static final DataField<Symbol>
			iconField = DataField.valueOf("icon", Symbol.TYPE, false);
		private static final DataField<Binary>
			descriptionField = DataField.valueOf("description", Binary.TYPE, false);
		
		private static ResourceException asResourceException(ResourceException exception) {
			return exception;
		}
		
	}
}
