/*
 * Handles the request that creates a workspace folder and the response that points to the result.
 * Create checks its uiName and parent columns and a single row in the constructor. Its getters
 * take no default, and an absent value throws a mandatory-data error. Read writes a single URI
 * column holding the path of a WorkspaceFolderRQLCapable, with URIPath.NIL standing in for null.
 */
package com.calnolio.sarah.database.model.workspace.rql._message;

import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceFolderRQLCapable;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.i18n.UIName;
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

public abstract class _WorkspaceFolderRQLManager {
	
	public static class Create implements Request {
		
		/**
		 * Both column checks run before any getter can be used, and either one can throw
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
			// A null default lets absence be told apart from a value that is present. Absence then
			// throws instead of returning null.
			UIName data = reader.getData(uiNameField, null);
			try {
				if(data == null) {
					throw ContractViolationException.mandatoryDataMissing(uiNameField);
				}
			} catch (ResourceException ex) {
				// asResourceException returns the exception unchanged, so the contract violation
				// reaches the caller as it was thrown.
				throw asResourceException(ex);
			}
			return data;
		}
		
		
		/**
		 * An absent parent is reported as mandatory data missing; a present path goes to
		 * loadResource as it is.
		 */
		public RQLHierarchyElement getParent() throws ResourceException {
			URIPath uri = reader.getData(parentField, null);
			if(uri == null) {
				throw ContractViolationException.mandatoryDataMissing(parentField);
			}
			return ResourceUtil.loadResource(RQLHierarchyElement.class, uri);
		}
		
		
		public boolean isReaderContentEmpty() {
			return reader.isReaderContentEmpty();
		}
		
		
		private static void addColumns(List<Field> columns) {
			columns.add(uiNameField);
			columns.add(parentField);
		}
		/**
		 * Both fields pass true as the third argument of DataField.valueOf, matching getters that
		 * take no default.
		 */
		private static final DataField<UIName>
			uiNameField = DataField.valueOf("uiName", UIName.TYPE, true);
		private static final DataField<URIPath>
			parentField = DataField.valueOf("parent", URIPath.TYPE, true);
		
		private static ResourceException asResourceException(ResourceException exception) {
			return exception;
		}
	}
	
	
	public static class Read implements Response {
		
		public Read(ResponseWriter writer) {
			this.writer = writer;
			// The response header holds only URI_COLUMN, so each row carries just one path.
			this.writer.setColumns(new Field[] {Read.URI_COLUMN});
		}
		
		private final ResponseWriter writer;
		
		
		public void setWorkspaceFolderRQLCapable(@Nullable WorkspaceFolderRQLCapable data) {
			// A null folder is written as URIPath.NIL rather than leaving the cell unset.
			writer.setData(Read.URI_COLUMN, data == null ? URIPath.NIL : data.getPath());
		}
		
		
		public void write() {
			writer.write(true);
		}
		
		
		public void fillRowData() {}
		
	}
}
