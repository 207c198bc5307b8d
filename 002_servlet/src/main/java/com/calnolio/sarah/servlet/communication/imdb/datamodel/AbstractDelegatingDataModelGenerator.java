/*
 * Keeps one child data model generator per generator parameter and forwards reads, update
 * collection and teardown to those children. A child is created lazily on its first read and
 * initialized with this generator's session. The first read also registers this object as a model
 * listener under a Workspace class key. When a removal event names an object that is deleted,
 * children whose object parameter carries that ID are destroyed and dropped. destroy tears down
 * every child and, if registered, stops listening.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelUpdate;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDelegatingDataModelGenerator<T extends ImdbAccessDataModelGenerator> extends AbstractIMDBGenerator implements ModelListener {

    /**
     * Equal parameters share one child. The concurrent map lets modelChanged remove entries while
     * iterating over the key set without a ConcurrentModificationException.
     */
    private final Map<DataModelGeneratorParameter, T> generatorsByParameter = new ConcurrentHashMap<>();
    private boolean listening = false;

    /**
     * Handle a model event.
     *
     * @param event event describing the change
     */
    @Override
    public final void modelChanged(ModelEvent event) {
        // A child removed but not reported deleted by the IdentifiableManager keeps its
        // generators; all other event types are ignored.
        if (event instanceof IdentifiableRemoveEvent) {
            long removedChildOID = ((IdentifiableRemoveEvent) event).getRemovedChildOID();
            if (IdentifiableManager.current().isDeleted(removedChildOID)) {
                for (Iterator<DataModelGeneratorParameter> it = generatorsByParameter.keySet().iterator(); it.hasNext(); ) {
                    DataModelGeneratorParameter parameter = it.next();
                    if (parameter instanceof ObjectDataModelGeneratorParameter
                            && ((ObjectDataModelGeneratorParameter) parameter).getObjectID() == removedChildOID) {
                        T editor = generatorsByParameter.remove(parameter);
                        // The entry is removed from the map before the child is destroyed, so
                        // other lookups no longer find it.
                        editor.destroy();
                    }
                }
            }
        }
    }

    @Override
    public final DataModel executeReadingDataModel(@NotNull DataModelGeneratorParameter parameter) throws ServerAccessException {
        // Listening starts only on the first read, and the flag stops later reads from registering
        // the listener again.
        if (!listening) {
            startListening();
        }
        return getGenerator(parameter).executeReadingDataModel(parameter);
    }

    @Override
    public final DataModelUpdate[] getDataModelUpdates() {
        // Children's updates are merged in map iteration order; children returning [a, b], null
        // and [c] give [a, b, c]. If no child has any updates, null is returned instead of an
        // empty array.
        List<DataModelUpdate> updates = new ArrayList<>(1);
        for (T generator : this.generatorsByParameter.values()) {
            DataModelUpdate[] subUpdates = generator.getDataModelUpdates();
            if (subUpdates != null) {
                updates.addAll(Arrays.asList(subUpdates));
            }
        }
        if (!updates.isEmpty()) {
            return updates.toArray(new DataModelUpdate[updates.size()]);
        }
        else {
            return null;
        }
    }

    @Override
    public final void destroy() {
        // Children are destroyed and the map is cleared before the listener is removed and the
        // superclass teardown runs.
        for (T generator : generatorsByParameter.values()) {
            generator.destroy();
        }
        generatorsByParameter.clear();

        if (listening) {
            stopListening();
        }

        super.destroy();
    }

    @Override
    public boolean destroyDataModel(DataModelGeneratorParameter parameter) {
        ImdbAccessDataModelGenerator editor = generatorsByParameter.get(parameter);
        if (editor != null) {
            // A child is destroyed and removed only when it reports its own model destroyed; the
            // result is true once no children remain.
            if (editor.destroyDataModel(parameter)) {
                editor.destroy();
                generatorsByParameter.remove(parameter);
            }
        }

        return generatorsByParameter.size() == 0;
    }

    protected abstract T createDataModelGenerator(DataModelGeneratorParameter parameter);

    /**
     * startListening and stopListening both build their key with this method, so an override
     * should return an equal key on each call.
     */
    protected ClassNotificationKey getClassNotificationKeyForDataModelListener() {
        return new ClassNotificationKey(Workspace.class.getName());
    }

    private void startListening() {
        getNotificationHandler().addModelListener(getClassNotificationKeyForDataModelListener(),
                this);
        this.listening = true;
    }

    private void stopListening() {
        getNotificationHandler().removeModelListener(
                getClassNotificationKeyForDataModelListener(), this);
        this.listening = false;
    }

    private T getGenerator(DataModelGeneratorParameter parameter) {
        // The child is created and given the session at most once per parameter; later reads with
        // an equal parameter reuse it.
        return generatorsByParameter.computeIfAbsent(parameter, key -> {
            T generator = createDataModelGenerator(parameter);
            generator.init(getSession());
            return generator;
        });
    }

}
