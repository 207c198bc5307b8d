/*
 * Exposes a fixed set of execution states as REST resources: each constant has a one-letter path
 * segment and a display name, and sits under the shared ExecutionStatusResource. That resource
 * resolves a segment back to its constant and, when read, writes one row per state, while a
 * constant's own read fills its name into a row. The segment letters appear both in the
 * constructors and in getChild, so the two must stay in step when a state is added.
 */
package com.calnolio.sarah.database.model.tree.rql;

import com.calnolio.sarah.database.model.tree.rql._message._ExecutionStatus;
import com.calnolio.sarah.database.model.tree.rql._message._ExecutionStatusConstant;

import ln.base_data.text.Name;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.VarChar;
import ln.imdb.txn.Transaction;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Child;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.exceptions.ResourceException;

public enum ExecutionStatus implements Resource {

	OK("P", Name.TYPE.convert(VarChar.valueOf("OK"))), 
	ERROR("O", Name.TYPE.convert(VarChar.valueOf("ERROR"))), 
	ABORTED("U", Name.TYPE.convert(VarChar.valueOf("ABORTED"))), 
	RUNNING("T", Name.TYPE.convert(VarChar.valueOf("RUNNING"))), 
	NOT_RUNNING("H", Name.TYPE.convert(VarChar.valueOf("NOT_RUNNING"))), 
	EMPTY("W", Name.TYPE.convert(VarChar.valueOf("EMPTY")));
	
	private final URIPathSegment pathSegment;
	private final Name displayName;
	
	/**
	 * The string becomes the URI segment that ExecutionStatusResource.getChild matches, e.g. "U"
	 * resolves back to ABORTED.
	 */
	private ExecutionStatus(String pathSegmentValue, Name displayName) {
		pathSegment = URIPathSegment.valueOf(pathSegmentValue);
		this.displayName = displayName;
	}
	
	public URIPathSegment getPathSegment() {
		return pathSegment;
	}

	public Resource getParentResource() {
		return EXECUTION_STATUS_RESOURCE;
	}
	
	@Read
	public void read(_ExecutionStatusConstant.Read read) throws ResourceException {
		read.setName(displayName);
		read.fillRowData();
	}
	
	public Name getName() {
		return displayName;
	}
	
	/**
	 * Single parent resource shared by all constants and returned from their getParentResource.
	 */
	public static final ExecutionStatusResource EXECUTION_STATUS_RESOURCE = new ExecutionStatusResource();
	
	public static final class ExecutionStatusResource implements Resource {
		
		private final URIPathSegment pathSegment = URIPathSegment.valueOf("XF");

		public URIPathSegment getPathSegment() {
			return pathSegment;
		}

		/**
		 * Resolved on each call from the IMDB of the current transaction, so it needs an active
		 * transaction.
		 */
		public Resource getParentResource() {
			return (Resource) Transaction.current().getIMDB().getRoot();
		}
		
		/**
		 * Unknown segments, including ones differing only in case, yield null rather than an
		 * exception.
		 */
		@Child
		public ExecutionStatus getChild(URIPathSegment segment) {
			switch(segment.stringValue()) {
				case "P":
					return ExecutionStatus.OK;
				case "O":
					return ExecutionStatus.ERROR;
				case "U":
					return ExecutionStatus.ABORTED;
				case "T":
					return ExecutionStatus.RUNNING;
				case "H":
					return ExecutionStatus.NOT_RUNNING;
				case "W":
					return ExecutionStatus.EMPTY;
				default:
					return null;
			}
		}
		
		/**
		 * Writes the six states in declaration order, reusing one Read object and calling write
		 * after each set.
		 */
		@Read
		public void read(_ExecutionStatus.Read read) throws ResourceException {
			read.setExecutionStatus(ExecutionStatus.OK);
			read.write();
			
			read.setExecutionStatus(ExecutionStatus.ERROR);
			read.write();
			
			read.setExecutionStatus(ExecutionStatus.ABORTED);
			read.write();
			
			read.setExecutionStatus(ExecutionStatus.RUNNING);
			read.write();
			
			read.setExecutionStatus(ExecutionStatus.NOT_RUNNING);
			read.write();
			
			read.setExecutionStatus(ExecutionStatus.EMPTY);
			read.write();
		}

	}

}
