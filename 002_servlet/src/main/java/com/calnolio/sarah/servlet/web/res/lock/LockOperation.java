/*
 * Describes the two operations a lock resource supports, read and update, as shared constant
 * instances that each carry an operation type and a requirement. Request and response content are
 * both described as a data structure built from a fresh LockResourceDefinition with no owner, and
 * neither side is an array.
 */
package com.calnolio.sarah.servlet.web.res.lock;

import ln.base_data.text.Name;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;

class LockOperation implements Operation{

	/**
	 * The read operation carries no requirement, so getOperationRequirement returns null for it,
	 * while update marks its content as optional.
	 */
	static final LockOperation READ_OPERATION = new LockOperation(OperationType.READ, null);
	static final LockOperation UPDATE_OPERATION = new LockOperation(OperationType.UPDATE, OperationRequirement.OPTIONAL);
	
	private final OperationType operationType;
	private final OperationRequirement operationRequirement;
	
	LockOperation(OperationType operationType, OperationRequirement operationRequirement){
		this.operationType = operationType;
		this.operationRequirement = operationRequirement;
	}
	
	@Override
	public OperationType getOperationType() {
		return operationType;
	}

	public OperationRequirement getOperationRequirement() {
		return operationRequirement;
	}

	public boolean isRequestArray() {
		return false;
	}

	public ContentValueType getRequestContentValueType() {
		// A new content type is built on each call, wrapping a LockResourceDefinition without an
		// owner; the response side below does the same under a different name.
		return new DataStructureContentValueType(Name.valueOf("RequestContentValueType"), "", new LockResourceDefinition(null));
	}

	@Override
	public boolean isResponseArray() {
		return false;
	}

	@Override
	public ContentValueType getResponseContentValueType() {
		return new DataStructureContentValueType(Name.valueOf("ResponseContentValueType"), "", new LockResourceDefinition(null));
	}

	public String getLongDescription() {
		return null;
	}

	public String getShortDescription() {
		return null;
	}

}
