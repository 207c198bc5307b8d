/*
 * Collects update operations aimed at one data model, identified by its generator parameter, and
 * replays them in insertion order against a model whose parameter is equal. Each operation yields
 * one event. update hands a single event to an optional result holder and lets subclasses merge
 * several events through getSingleDataModelEvent. A validity flag and one-shot abort listeners are
 * kept alongside. findNodeByPath is a static helper that resolves a node in a tree model by its
 * object ID path.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.EventCallbackValidatable;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataModelUpdate implements DataModelUpdate {

    private DataModelGeneratorParameter dataModelKey;
    private List<UpdateOperation> operations = new ArrayList<>();
    private boolean valid = true;
    /**
     * Transient, so the list is null after deserialization. That is why abort and
     * addOneTimeAbortListener check for null, and why the latter recreates the list.
     */
    private transient List<EventCallbackValidatable.AbortListener> abortListeners = new ArrayList<>(); // internal use only

    /**
     * An empty path returns null rather than the root. A path the root cannot resolve throws with
     * the IDs joined by arrows; for example, [1, 5, 9] is reported as "1 -> 5 -> 9".
     */
    static TreeDataNode findNodeByPath(TreeDataModel treeDataModel, List<Long> objectIDpath) {
        if (objectIDpath.isEmpty()) {
            return null;
        } else {
            TreeDataNode parentNode = treeDataModel.getRoot().searchForNode(objectIDpath);
            if (parentNode != null) {
                return parentNode;
            } else {
                StringBuilder path = new StringBuilder();
                int numCount = 0;
                for (Long objectID : objectIDpath) {
                    // Post-increment puts the separator before every ID except the first.
                    if (numCount++ > 0) {
                        path.append(" -> ");
                    }
                    path.append(objectID);
                }
                throw new RuntimeException("Parent not found, ObjectID path: " + path.toString());
            }
        }
    }

    /**
     * This constructor must only be used by subclasses
     *
     * @param dataModelKey
     */
    public AbstractDataModelUpdate(DataModelGeneratorParameter dataModelKey) {
        if (dataModelKey == null) {
            throw new RuntimeException("null not allowed!");
        }
        this.dataModelKey = dataModelKey;
    }

    /**
     *
     * @return Target data model used to update.
     */
    public DataModelGeneratorParameter getDataModelKey() {
        return dataModelKey;
    }

    /**
     * {@inheritDoc}
     */
    public void update(DataModel dataModel, @Nullable DataModelUpdateResult result) {
        // Rejects a model other than the one this update was built for. Matching uses equals on
        // the generator parameters.
        if (!dataModel.getDataModelGeneratorParameter().equals(getDataModelKey())) {
            throw new IllegalArgumentException("wrong DataModelGeneratorParameter, model=" + dataModel.getDataModelGeneratorParameter() + ", this=" + getDataModelKey());
        }
        // With no operations, the method logs a fatal entry with a stack trace and returns without
        // touching result. A caller's result holder then keeps whatever event it had before.
        if (operations.isEmpty()) {
            Logger.fatal((Data) Text.safeValueOf("No operations [" + dataModel.getDataModelGeneratorParameter().getClassKey() + ", " + getClass().getName() + "]"),
                         new Exception());
            //being here means kind of broken behaviour, but partial data inconsistencies will be logged
            return;
        }
        List<DataModelEvent> events = new ArrayList<>(operations.size());
        // Operations run sequentially in the order addOperation received them, each through the
        // model's executeUpdateOperation.
        for (UpdateOperation operation : operations) {
            events.add(dataModel.executeUpdateOperation(operation));
        }
        if (result != null) { //sometime someone is not interested in a result
            // A single event is passed on unchanged. Two or more are merged by the subclass into
            // one event for listeners.
            if (events.size() > 1) {//multiple results
                result.setDataModelEvent(getSingleDataModelEvent(events)); //compress result for DataModelListener
            } else {//just one result
                result.setDataModelEvent(events.get(0));
            }
        }
    }

    /**
     * Operations will be executed sequentially in the order of its list.
     *
     * @param operation
     */
    public void addOperation(UpdateOperation operation) {
        operations.add(operation);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void abort() {
        if (abortListeners == null) {
            return;
        }
        // Each listener is notified once and then dropped, so a second abort notifies nobody
        // unless new listeners were added in between.
        abortListeners.forEach(AbortListener::eventCallbackAborted);
        abortListeners.clear();
    }

    public void addOneTimeAbortListener(@NotNull AbortListener abortListener) {
        if (abortListeners == null) {
            abortListeners = new ArrayList<>();
        }
        abortListeners.add(abortListener);
    }

    /**
     * Only called when update produced at least two events; they arrive in operation order.
     */
    protected abstract DataModelEvent getSingleDataModelEvent(List<DataModelEvent> events);

    /**
     * Serializable, so the operations travel along with the serializable update that holds them.
     */
    public interface UpdateOperation extends Serializable {

        DataModelEvent update(DataModel dataModel);
    }
}
