package com.calnolio.sarah.client.communication.framework.datamodel;

import com.calnolio.lisa.util.AsynchronousExecutionObserver;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModelUpdateResult;
import com.calnolio.sarah.shared.datamodel.ListenerDelegatingModel;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.base_concurrency.ThreadPool;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client access point to the data models the server's generators create. A model is fetched once per
 * {@link DataModelGeneratorParameter} and kept; the updates the server sends with its session data are applied to
 * the kept model and handed on to the model's listeners.
 */
public class DataModelAccess
{
    /**
     * Method key of {@link DataModelGenerator#executeReadingDataModel(DataModelGeneratorParameter)}.
     */
    private static final int READ_DATA_MODEL_METHOD_KEY = readMethodKey();

    private static final Object LOCK = new Object();

    /**
     * The kept models by their generator parameter.
     */
    private static final Map<DataModelGeneratorParameter, DataModel> MODELS = new HashMap<>();

    /**
     * The listeners by the generator parameter of the model they listen to.
     */
    private static final Map<DataModelGeneratorParameter, List<DataModelListener>> LISTENERS = new HashMap<>();

    /**
     * Not meant to be instantiated.
     */
    private DataModelAccess()
    {
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * @return the data model of the generator for its default parameter; its type is the one the generator declares.
     */
    public static <T extends DataModel, G extends DataModelGenerator<? extends T>> T get(@NotNull Class<G> generatorClass)
    {
        return get(generatorClass, new DataModelGeneratorParameter(generatorClass));
    }

    /**
     * @return the data model for the given parameter, fetched from the server the first time it is asked for.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DataModel, G extends DataModelGenerator<? extends T>> T get(@NotNull Class<G> generatorClass,
        @NotNull DataModelGeneratorParameter parameter)
    {
        synchronized (LOCK)
        {
            DataModel model = MODELS.get(parameter);
            if (model != null)
            {
                return (T) model;
            }
        }
        DataModel model;
        try
        {
            model = fetch(parameter);
        }
        catch (ServerAccessException e)
        {
            throw new IllegalStateException("Data model of " + generatorClass.getSimpleName() + " could not be read", e);
        }
        synchronized (LOCK)
        {
            // a model fetched meanwhile by another thread stays the one kept
            DataModel kept = MODELS.putIfAbsent(parameter, model);
            return (T) (kept != null ? kept : model);
        }
    }

    /**
     * Fetches the data model on a pool thread and reports it to the observer.
     */
    public static void getAsynchronous(@NotNull AsynchronousExecutionObserver observer,
        @NotNull Class<? extends DataModelGenerator> generatorClass, @NotNull DataModelGeneratorParameter parameter)
    {
        ThreadPool.getInstance().schedule(() -> {
            DataModel model;
            try
            {
                model = get(generatorClass, parameter);
            }
            catch (RuntimeException e)
            {
                observer.failed(e);
                return;
            }
            observer.done(model);
        });
    }

    public static void addDataModelListener(@NotNull DataModel dataModel, @NotNull DataModelListener listener)
    {
        synchronized (LOCK)
        {
            LISTENERS.computeIfAbsent(dataModel.getDataModelGeneratorParameter(), key -> new CopyOnWriteArrayList<>()).add(listener);
        }
        if (dataModel instanceof ListenerDelegatingModel)
        {
            ((ListenerDelegatingModel) dataModel).handleAddDataModelListener(listener);
        }
    }

    public static void removeDataModelListener(@NotNull DataModel dataModel, @NotNull DataModelListener listener)
    {
        synchronized (LOCK)
        {
            List<DataModelListener> listeners = LISTENERS.get(dataModel.getDataModelGeneratorParameter());
            if (listeners != null)
            {
                listeners.remove(listener);
            }
        }
        if (dataModel instanceof ListenerDelegatingModel)
        {
            ((ListenerDelegatingModel) dataModel).handleRemoveDataModelListener(listener);
        }
    }

    /**
     * Applies the updates the server sent to the kept models and informs their listeners. Updates of models this
     * client does not keep are dropped.
     */
    public static void processUpdates(@Nullable DataModelUpdate[] updates)
    {
        if (updates == null)
        {
            return;
        }
        List<DataModel> updatedModels = new ArrayList<>();
        for (DataModelUpdate update : updates)
        {
            DataModel model;
            List<DataModelListener> listeners;
            synchronized (LOCK)
            {
                model = MODELS.get(update.getDataModelKey());
                List<DataModelListener> registered = LISTENERS.get(update.getDataModelKey());
                listeners = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
            }
            if (model == null)
            {
                continue;
            }
            DataModelUpdateResult result = new DataModelUpdateResult();
            update.update(model, result);
            DataModelEvent event = result.getDataModelEvent();
            if (!updatedModels.contains(model))
            {
                updatedModels.add(model);
            }
            if (event == null)
            {
                continue;
            }
            for (DataModelListener listener : listeners)
            {
                try
                {
                    listener.dataModelChanged(event);
                }
                catch (RuntimeException e)
                {
                    Logger.fatal(e);
                }
            }
        }
        updatedModels.forEach(DataModel::onDataModelUpdatesProcessed);
    }

    /**
     * Reads the data model of the generator for its default parameter anew from the server. A kept tree model takes
     * the new root and tells its listeners by a tree event; any other model is replaced by the new one, and the listeners
     * of the old model now listen to the new one and are told by a {@link DataModelEvent#TOTAL_REFRESH} event, whose
     * value is the new model.
     */
    public static void refresh(@NotNull Class<? extends DataModelGenerator> generatorClass) throws ServerAccessException
    {
        DataModelGeneratorParameter parameter = new DataModelGeneratorParameter(generatorClass);
        DataModel model = fetch(parameter);
        DataModel kept;
        synchronized (LOCK)
        {
            kept = MODELS.get(parameter);
        }
        if (kept instanceof TreeDataModel && model instanceof TreeDataModel)
        {
            // a kept tree takes the new root as a server's update of its root gives it, so its views follow
            TreeDataModelUpdate update = new TreeDataModelUpdate(parameter);
            update.replaceChildren(new ArrayList<>(), List.of(((TreeDataModel) model).getRoot()));
            processUpdates(new DataModelUpdate[] {update});
            return;
        }
        List<DataModelListener> listeners;
        synchronized (LOCK)
        {
            MODELS.put(parameter, model);
            List<DataModelListener> registered = LISTENERS.get(parameter);
            listeners = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        DataModelEvent event = new DataModelEvent(parameter, DataModelEvent.TOTAL_REFRESH, model)
        {
        };
        for (DataModelListener listener : listeners)
        {
            listener.dataModelChanged(event);
        }
    }

    /**
     * Drops every kept model and listener, e.g. when the session ends.
     */
    public static void clear()
    {
        synchronized (LOCK)
        {
            MODELS.clear();
            LISTENERS.clear();
        }
    }

    private static DataModel fetch(@NotNull DataModelGeneratorParameter parameter) throws ServerAccessException
    {
        AccessRequest request = new AccessRequest(AccessRequest.Type.DATA_MODEL_GENERATOR, parameter.getClassKey(),
            READ_DATA_MODEL_METHOD_KEY, null, false, parameter);
        SarahAccessBridge bridge = AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
        Object result = bridge.getVirtualSocket().executeAccessRequest(request);
        if (!(result instanceof DataModel))
        {
            throw new ServerAccessException(new IllegalStateException("snh: no data model for " + parameter));
        }
        return (DataModel) result;
    }

    private static int readMethodKey()
    {
        try
        {
            return DataModelGenerator.class.getMethod("executeReadingDataModel", DataModelGeneratorParameter.class)
                .getAnnotation(MethodKey.class).value();
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
