/*
 * Carries one batch of server-to-client session data: data model updates, status entries keyed by
 * string, request states keyed by request UUID, and client notification events. Any of the four
 * may be null. The two arrays are copied into new arrays at construction, while both maps stay the
 * very instances the caller passed in.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class ServerSessionData implements Serializable {

    @Nullable
	private Map<String,Status> status;
	
	@Nullable
	private Map<UUID, RequestStatus> requestStatusMap;
	
	@Nullable
	private DataModelUpdate[] dataModelUpdates;
	
	@Nullable
	private ClientNotificationEvent[] clientNotificationEvents;
	
	public ServerSessionData(@Nullable  DataModelUpdate[] dataModelUpdates, 
			@Nullable  Map<String,Status> status, 
			@Nullable  Map<UUID, RequestStatus> requestStatusMap,
			@Nullable  ClientNotificationEvent[] clientNotificationEvents){
		super();
		// A null array stays null; otherwise a new array holding the same element references is
		// stored, so later reordering of the caller's array does not affect this object.
		this.dataModelUpdates = dataModelUpdates == null ? null : Arrays.copyOf(dataModelUpdates, dataModelUpdates.length);
		//important: no shallow copy of status list!
		this.status = status;
		//important: no shallow copy of request status list!
		this.requestStatusMap = requestStatusMap;
		this.clientNotificationEvents = clientNotificationEvents == null ? null : Arrays.copyOf(clientNotificationEvents, clientNotificationEvents.length) ;
		
	}

	@Nullable
    public Map<String, Status> getStatus() {
		return status;
	}
	
	@Nullable
	public Map<UUID, RequestStatus> getRequestStatusMap() {
		return requestStatusMap;
	}

	@Nullable 
    public DataModelUpdate[] getDataModelUpdates() {
		// Returns the stored array itself, so changes a caller makes through it are visible to
		// later readers of this object.
		return dataModelUpdates;
	}

	@Nullable
	public ClientNotificationEvent[] getClientNotificationEvents() {
		return clientNotificationEvents;
	}
}
