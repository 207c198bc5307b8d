/*
 * Describes the messages for reading and updating a workspace. Read sets its column header once in
 * the constructor. Its setters then write the parent path, level, icon, description and
 * root-folder path straight onto one shared ResponseWriter. Two small containers turn element
 * references into URIPath values and write URIPath.NIL for null. Update validates a single-row
 * request and returns each optional value, or a default supplied by the caller when the value is
 * absent. For the parent, a present path is loaded as an RQLHierarchyElement.
 */
package com.calnolio.sarah.database.model.workspace.rql._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

public abstract class _WorkspaceRQLCapable {
	
	public static class Read implements Response {
		
		
		public Read(ResponseWriter writer) {
			this.writer = writer;
			// Both containers get the same writer, so the parent and root-folder paths land in the
			// same row as level, icon and description.
			this.parentContainer = new ParentContainer(this.writer);
			this.rootFolderContainer = new RootFolderContainer(this.writer);
			
			// The column order is parent, level, icon, description, rootFolder, built by
			// addColumns from Read's own fields and each container's.
			List<Field> columns = new LinkedList<Field>();
			addColumns(columns);
			this.writer.setColumns(columns.toArray(new Field[columns.size()]));
		}
		
		private final ResponseWriter writer;
		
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
		
		
		private final RootFolderContainer rootFolderContainer;
		
		public final void setRootFolder(RQLHierarchyElement object) {
			rootFolderContainer.setRQLHierarchyElement(object);
		}
		
		
		/**
		 * The body is empty because Read has no nested table to fill. Every value is written to
		 * the main row directly by the setters.
		 */
		public void fillRowData() throws ResourceException {
			
		}
		
		
		private static void addColumns(List<Field> columns) {
			ParentContainer.addColumns(columns);
			columns.add(levelField);
			columns.add(iconField);
			columns.add(descriptionField);
			RootFolderContainer.addColumns(columns);
		}
		/**
		 * Each Read field passes true as the third argument of DataField.valueOf, while Update
		 * passes false for its fields.
		 */
		private static final DataField<Int32>
			levelField = DataField.valueOf("level", Int32.TYPE, true);
		private static final DataField<Symbol>
			iconField = DataField.valueOf("icon", Symbol.TYPE, true);
		private static final DataField<Binary>
			descriptionField = DataField.valueOf("description", Binary.TYPE, true);
		
		
		/**
		 * Writes the parent path through the writer it shares with Read. The private constructor
		 * means only Read creates it.
		 */
		public static class ParentContainer implements Response {
			
			private ParentContainer(ResponseWriter writer) {
				this.writer = writer;
			}
			
			private final ResponseWriter writer;
			
			
			public void setRQLHierarchyElement(@Nullable RQLHierarchyElement object) {
				// A null parent becomes URIPath.NIL.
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
		 * Writes the root folder's path into the rootFolder column. It is built only by Read, with
		 * Read's writer.
		 */
		public static class RootFolderContainer implements Response {
			
			private RootFolderContainer(ResponseWriter writer) {
				this.writer = writer;
			}
			
			private final ResponseWriter writer;
			
			
			public void setRQLHierarchyElement(@Nullable RQLHierarchyElement object) {
				// A null root folder is written as URIPath.NIL.
				writer.setData(rootFolderField, object == null ? URIPath.NIL : object.getPath());
			}
			
			
			public void fillRowData() {}
			
			
			private static void addColumns(List<Field> columns) {
				columns.add(rootFolderField);
			}
			private static final DataField<URIPath>
				rootFolderField = DataField.valueOf("rootFolder", URIPath.TYPE, true);
		}
		
	}
	
	
	public static class Update implements Request {
		
		
		/**
		 * Checks the uiName, parent, icon and description columns and a single row. If either
		 * check throws, no Update is created.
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
		 * Returns defaultValue when uiName is absent. getIcon and getDescription work the same
		 * way.
		 */
		public UIName getUiName(UIName defaultValue) throws ResourceException {
			return reader.getData(uiNameField, defaultValue);
		}
		
		
		public RQLHierarchyElement getParent(RQLHierarchyElement defaultValue) throws ResourceException {
			// The null default separates an absent parent, which returns defaultValue without
			// loading, from a present path, which ResourceUtil.loadResource resolves.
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
		private static final DataField<UIName>
			uiNameField = DataField.valueOf("uiName", UIName.TYPE, false);
		private static final DataField<URIPath>
			parentField = DataField.valueOf("parent", URIPath.TYPE, false);
		private static final DataField<Symbol>
			iconField = DataField.valueOf("icon", Symbol.TYPE, false);
		private static final DataField<Binary>
			descriptionField = DataField.valueOf("description", Binary.TYPE, false);
		
		/**
		 * Returns its argument unchanged, so the exceptions it receives are rethrown as they were
		 * thrown.
		 */
		private static ResourceException asResourceException(ResourceException exception) {
			return exception;
		}
		
	}
}
