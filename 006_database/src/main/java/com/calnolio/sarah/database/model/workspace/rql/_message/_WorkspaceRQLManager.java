/*
 * Handles the request that creates a workspace and the response that points to the result. Create
 * checks four columns and a single row in its constructor. It then gives uiName as mandatory,
 * loads the parent from its path, and lets icon and description fall back to defaults supplied by
 * the caller. Read writes a single URI column holding the workspace's path, or URIPath.NIL when
 * the workspace is null.
 */
package com.calnolio.sarah.database.model.workspace.rql._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

public abstract class _WorkspaceRQLManager {
	
	public static class Create implements Request {
		
		/**
		 * The column and single-row checks both run before any getter, and either can throw
		 * ResourceException from the constructor.
		 */
		public Create(RequestReader reader) throws ResourceException {
			this.reader = reader;
			
			List<Field> columns = new LinkedList<Field>();
			addColumns(columns);
			this.reader.checkColumns(columns.toArray(new Field[columns.size()]));
			this.reader.checkSingleRow();
		}
		
		private final RequestReader reader;
		
		
		public UIName getUiName() throws ResourceException {
			// The null default lets a missing uiName be detected, and it is then reported as a
			// mandatory-data error instead of returned.
			UIName data = reader.getData(uiNameField, null);
			try {
				if(data == null) {
					throw ContractViolationException.mandatoryDataMissing(uiNameField);
				}
			} catch (ResourceException ex) {
				// asResourceException returns the exception unchanged, so the same exception
				// reaches the caller.
				throw asResourceException(ex);
			}
			return data;
		}
		
		
		public RQLHierarchyElement getParent() throws ResourceException {
			URIPath uri = reader.getData(parentField, null);
			return ResourceUtil.loadResource(RQLHierarchyElement.class, uri);
		}
		
		
		/**
		 * Returns defaultValue when icon is absent, and getDescription does the same for
		 * description.
		 */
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
		 * uiName and parent pass true as the third argument, and icon and description pass false.
		 * The false fields are the ones whose getters take a default.
		 */
		private static final DataField<UIName>
			uiNameField = DataField.valueOf("uiName", UIName.TYPE, true);
		private static final DataField<URIPath>
			parentField = DataField.valueOf("parent", URIPath.TYPE, true);
		private static final DataField<Symbol>
			iconField = DataField.valueOf("icon", Symbol.TYPE, false);
		private static final DataField<Binary>
			descriptionField = DataField.valueOf("description", Binary.TYPE, false);
		
		private static ResourceException asResourceException(ResourceException exception) {
			return exception;
		}
	}
	
	
	public static class Read implements Response {
		
		public Read(ResponseWriter writer) {
			this.writer = writer;
			// The header holds only URI_COLUMN, so each row carries one path.
			this.writer.setColumns(new Field[] {Read.URI_COLUMN});
		}
		
		private final ResponseWriter writer;
		
		
		public void setWorkspaceRQLCapable(@Nullable WorkspaceRQLCapable data) {
			// A null workspace is written as URIPath.NIL rather than leaving the cell unset.
			writer.setData(Read.URI_COLUMN, data == null ? URIPath.NIL : data.getPath());
		}
		
		
		public void write() {
			writer.write(true);
		}
		
		
		public void fillRowData() {}
		
	}
}
