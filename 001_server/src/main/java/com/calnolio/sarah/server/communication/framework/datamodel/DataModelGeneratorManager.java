package com.calnolio.sarah.server.communication.framework.datamodel;

import com.calnolio.sarah.server.communication.framework.internal.AccessObjectManager;
import com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ln.imdb.TimeoutException;

/**
 * Manages the creation and destruction of DataModel generator objects.
 * Normal access requests are also delegated to this class to be executed in database context.
 */
public class DataModelGeneratorManager {

    private final AccessObjectManager<ImdbAccessDataModelGenerator, DataModelGeneratorProviderService> accessManager;
    /**
     * Serialises creation, lookup and destruction of generators, because the map in accessManager
     * is not synchronized itself.
     */
    private final Object lock = new Object();
    private final AtomicLong requestCounter;

    public DataModelGeneratorManager(Session session) {
        accessManager = new AccessObjectManager<>(session, DataModelGeneratorProviderService.class);
        requestCounter = new AtomicLong(0);
    }


    /**
     * @return The number of data model requests executed so far.
     */
    public long getRequestCount() {
        return requestCounter.get();
    }

    /**
     * @return The number of created and registered access objects.
     */
    public int getDataModelGeneratorsCount() {
        return accessManager.getAccessObjectsCount();
    }

    /**
     * Executes the data model request with the corresponding generator.
     *
     * @param request the request containing the needed parameters to identify and execute the generator.
     * @return the created datamodel
     * @throws ServerAccessException if an exception is thrown during the execution
     */
    public Object executeDataModelRequest(AccessRequest request) throws ServerAccessException, TimeoutException {
        // Counted before execution, so requests that fail or time out are included.
        requestCounter.getAndAdd(1);
        // The lock is held only while the generator is looked up or created, not while the request
        // executes.
        return accessManager.executeRequest(request, getOrCreateGenerator(request.getClassKey()), RESTAccessContext.noREST());
    }

    /**
     * Gets the generator for a data model if it has been instanced before.
     * If no generator has been instanced yet, an instance will be created and returned.
     *
     * @param accessKey The key of the generator.
     * @return The requested generator object.
     */
    public ImdbAccessDataModelGenerator getOrCreateGenerator(int accessKey) {
        synchronized (lock) {
            return accessManager.getOrCreateAccess(accessKey);
        }
    }

    /**
     * @param accessKey The key of the generator.
     * @return <code>true</code>, if a generator for the specified <code>accessKey</code> is instantiated.
     */
    public boolean isDataModelGeneratorPresent(int accessKey) {
        synchronized (lock) {
            return accessManager.isAccessPresent(accessKey);
        }
    }

    public void destroyDataModel(DataModelGeneratorParameter parameter) {
        synchronized (lock) {
            // May create and init a generator only to pass it the parameter. On true (the default)
            // the generator is destroyed and removed; on false it stays registered.
            if (accessManager.getOrCreateAccess(parameter.getClassKey()).destroyDataModel(parameter)) {
                // now, destroy the access object
                accessManager.destroyAccess(parameter.getClassKey());
            }
        }
    }

    /**
     * @return All data model updates of all DataModelGenerators.
     */
    public DataModelUpdate[] getDataModelUpdates() {
        synchronized (lock) {
            List<DataModelUpdate> updates = new ArrayList<>();
            // Goes through generators in the order they were created.
            for (ImdbAccessDataModelGenerator dataModelGenerator : accessManager.getAccesses()) {
                DataModelUpdate[] dataModelUpdates = dataModelGenerator.getDataModelUpdates();
                if (dataModelUpdates != null) {
                    updates.addAll(Arrays.asList(dataModelUpdates));
                }
            }
            // Returns null rather than an empty array when no generator has pending updates, which
            // matches the generator contract.
            return updates.isEmpty() ? null : updates.toArray(new DataModelUpdate[updates.size()]);
        }
    }

    public String getStatus() {
        synchronized (lock) {
            return accessManager.getStatus();
        }
    }

    public void destroy() {
        synchronized (lock) {
            accessManager.destroy();
        }
    }
}
