/*
 * Describes the lock sub-resource that hangs under another resource definition: a non-dynamic,
 * always activated container with four data entries, read and update operations, and no children,
 * roles or linked resources. Its URI path and parent are derived from the owner passed to the
 * constructor, which the two static helpers use in place of the root's own lookup. getOperation
 * accepts only read and update; any other type throws IllegalArgumentException.
 */
package com.calnolio.sarah.servlet.web.res.lock;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.text.Name;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;

public class LockResourceDefinition implements ContainerResourceDefinition{

	private static final Name lockName = Name.valueOf("Lock");
	private static final String identifier = "lock";
	private static final String resourceDescription = "The lock of this resource.";
	private static final String containerPath = "com.calnolio.sarah.server.web.res.lock";
	
	/**
	 * The resource this lock belongs to; it may be null, as in the instances LockOperation creates
	 * for its content types.
	 */
	private final ResourceDefinition owner;
	
	public LockResourceDefinition(ResourceDefinition owner){
		this.owner = owner;
	}
	
	@Override
	public Name getName() {
		return lockName;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public boolean isDynamic() {
		return false;
	}

	public RList<? extends ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root) {
		return (RList) IList.of();
	}

	@Override
	public List<? extends ResourceDefinition> getResourceDefinitionChildren() {
		return Collections.emptyList(); //a lock currently has no sub-resources (no nesting)
	}

	public String getResourceDescription() {
		return resourceDescription;
	}

	@Override
	public boolean hasContainer(OperationType type, boolean isArray) {
		// Array containers exist only for update, single-element containers for read and update;
		// for example hasContainer(READ, true) is false while hasContainer(READ, false) is true.
		if(isArray){
			return type.equals(OperationType.UPDATE);
		}else{
			return (type.equals(OperationType.READ) ||type.equals(OperationType.UPDATE));
		}
	}

	@Override
	public boolean runInWriteTransaction() {
		return true;
	}

	@Override
	public String getContainerPath() {
		return containerPath;
	}

	@Override
	public boolean isActivated() {
		return true;
	}

	public String getClassName() {
		// Both class names come from LockRQLCapable, so the container class is named after that
		// class rather than after this definition.
		return LockRQLCapable.class.getSimpleName();
	}

	public String getExpandedJavaClassName() {
		return LockRQLCapable.class.getName();
	}

	@Override
	public List<? extends DataStructureEntry> getDataStructureEntries() {
		// A new list is built on each call with the entries in a fixed order: key, user, count,
		// timeout.
		List<DataStructureEntry> entries = new ArrayList<>(4);
		entries.add(LockResourceDataStructureEntry.LOCK_KEY);
		entries.add(LockResourceDataStructureEntry.USER);
		entries.add(LockResourceDataStructureEntry.LOCK_COUNT);
		entries.add(LockResourceDataStructureEntry.LOCK_TIMEOUT);
		return entries;
	}

	@Override
	public RList<? extends ResourceRole> getRoles() {
		return (RList) IList.of();
	}

	@Override
	public RMap<String, Set<OperationType>> getGrantedOperationsForRole() {
		return (RMap) IMap.of();
	}

	@Override
	public List<? extends Operation> getSupportedOperations() {
		return Arrays.asList(LockOperation.READ_OPERATION, LockOperation.UPDATE_OPERATION);
	}

	@Override
	public Operation getOperation(OperationType type) {
		switch (type) {
        case READ:
            return LockOperation.READ_OPERATION;
        case UPDATE:
            return LockOperation.UPDATE_OPERATION;
    	default: throw new IllegalArgumentException("snh - not defined for operation type: " + type);
		}
	}

	@Override
	public boolean isMessageSupported(OperationType operation, boolean requestMode) {
		// A read message is supported only on the response side (requestMode false), while update
		// messages are supported in both directions; every other operation type has no message.
		switch (operation) {
			case READ:
				return !requestMode;
			case UPDATE:
				return true;
			default:
				return false;
		}
	}

	public ResourceDefinition getOwnerResourceDefinition(){
		return owner;
	}
	
	public static String wrapURIPath(ResourceDefinitionRoot root, ResourceDefinition res){
		// For a lock, the owner's path is resolved and the lock segment is appended after a slash,
		// which is dropped when the owner path is empty; for example, owner path "a/b" gives
		// "a/b/" followed by the segment. Any other definition is resolved by root unchanged.
		if(res instanceof LockResourceDefinition){
			String prePath = root.getURIPath(((LockResourceDefinition) res).getOwnerResourceDefinition());
	        String sep = prePath.isEmpty() ? "" : "/";
	        return prePath + sep + LockRQLCapable.LOCK_URI_FULL_PATH_SEGMENT.stringValue();
		}
		return root.getURIPath(res);
	}
	
	public static ResourceDefinition wrapParent(ResourceDefinitionRoot root, ResourceDefinition res){
		// A lock's parent is its owner rather than whatever root would report for it; any other
		// definition asks root.
		if(res instanceof LockResourceDefinition){
			return ((LockResourceDefinition) res).getOwnerResourceDefinition();
		}
		return root.getResourceDefinitionParent(res);
	}
	
}
