/*
 * Adds task support to tree nodes: each instance keeps a TaskableHandler in one persistent field
 * and forwards the Taskable methods to it, including task nodes, their navigation points, edit
 * events and the displayed symbol. The methods here never keep the handler between calls; each one
 * reads it through the current Transaction's change manager at slot 10, just past the ten slots
 * Node uses. Editing, write checks and deletion are widened so the handler and its task nodes take
 * part. Edit events also reach the task nodes, any task node may grant write access, and killing
 * the node also kills the handler after the node's own kill.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.Taskable;
import com.calnolio.sarah.database.model.task.TaskableHandler;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public abstract class TaskableNode extends Node implements Taskable, DefaultObjectGraphMember {
    /**
     * Backing slot that the framework reads and writes through _ln_getFieldValue and
     * _ln_setFieldValue at index 10; the methods here use the change manager instead.
     */
    private TaskableHandler taskableHandler;
    /**
     * Position among this class's own persistent fields; the helpers add 10, so 0 maps to absolute
     * slot 10.
     */
    private static int taskableHandlerIndex = 0;
    private static int persistentFieldCount = 1;

    protected TaskableNode() {
        this(false);
    }

    /**
     * The handler is created after super(), so each new node gets its own handler in the current
     * transaction; workPackage is passed on unchanged.
     */
    protected TaskableNode(boolean workPackage) {
        super();
        writePersistentField(new TaskableHandler(this, workPackage), taskableHandlerIndex, Transaction.current());
    }

    protected TaskableNode(LNElement elem) {
        this(elem, false);
    }

    protected TaskableNode(LNElement elem, boolean workPackage) {
        super(elem);
        writePersistentField(new TaskableHandler(this, workPackage), taskableHandlerIndex, Transaction.current());
    }

    @Override
    public String[] getDPSectionJavaClassNamesForTaskView() {
        return getDPSectionJavaClassNames().getClassNames();
    }

    @Override
    @NotNull
    public final Symbol getSymbol() {
        // The handler derives the displayed symbol from the symbol Node stores, so the result can
        // differ from getOriginSymbol; because this method is final, subclasses cannot bypass the
        // handler.
        return ((TaskableHandler) readPersistentField(taskableHandlerIndex, Transaction.current()))
            .getSymbol(getOriginSymbol());
    }

    @Override
    @NotNull
    public Symbol getOriginSymbol() {
        // Returns the symbol as Node stores it, before getSymbol lets the handler adjust it.
        return super.getSymbol();
    }

    /**
     * Taskable#addTaskNode
     */
    @Override
    public void addTaskNode(TaskNode node) {
        ((TaskableHandler) readPersistentField(taskableHandlerIndex, Transaction.current())).addTaskNode(this, node);
    }

    /**
     * Taskable#getTaskNodes
     */
    @Override
    public Set<TaskNode> getTaskNodes() {
        return ((TaskableHandler) readPersistentField(taskableHandlerIndex, Transaction.current())).getTaskNodes();
    }

    /**
     * Taskable#getTaskNodeNavigationPoints
     */
    @Override
    public List<NavigationPoint> getTaskNodeNavigationPoints() {
        return ((TaskableHandler) readPersistentField(taskableHandlerIndex, Transaction.current()))
            .getTaskNodeNavigationPoints();
    }

    /**
     * Taskable#scheduleTaskNodeModelEditEvent
     */
    @Override
    public void scheduleTaskNodeModelEditEvent() {
        ((TaskableHandler) readPersistentField(taskableHandlerIndex, Transaction.current()))
            .scheduleTaskNodeModelEditEvent();
    }

    @Override
    public void scheduleModelEditEvent() {
        // The node's own event is scheduled first, and then the handler's task node event, so a
        // single edit of this node schedules both.
        super.scheduleModelEditEvent();

        scheduleTaskNodeModelEditEvent();
    }

    /**
     * Returns true if write access for this node is allowed or if any of its task nodes allows write access.
     */
    @Override
    public boolean objectAllowsWriteAccess() {
        // Short-circuits, so task nodes are consulted only when Node denies access; with no task
        // nodes anyMatch gives false and the result equals Node's answer.
        return super.objectAllowsWriteAccess() || getTaskNodes().stream().anyMatch(Identifiable::objectAllowsWriteAccess);
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> optionalHints) {
        // The transaction is fetched once, and the same one is used to read the handler after
        // super.doKill; the handler is killed only if the node's own kill returns normally.
        Transaction transaction = Transaction.current();
        super.doKill(optionalHints);

        ((TaskableHandler) readPersistentField(taskableHandlerIndex, transaction)).kill();
    }

    @Override
    public Object _ln_getFieldValue(int fieldIndex) {
        // Indexes 0 to 9 belong to Node and 10 is the handler. For example, index 10 maps to case
        // 0 and index 11 throws.
        if (fieldIndex < 10) {
            return super._ln_getFieldValue(fieldIndex);
        }
        switch (fieldIndex - 10) {
            case 0:
                return this.taskableHandler;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        if (fieldIndex < 10) {
            super._ln_setFieldValue(fieldIndex, value);
            return;
        }
        switch (fieldIndex - 10) {
            case 0:
                this.taskableHandler = (TaskableHandler) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Ten inherited slots plus the handler, so a subclass's first own field sits at slot 11.
        return 11;
    }

    @Override
    public String _ln_getFieldName(int fieldIndex) {
        if (fieldIndex < 10) {
            return super._ln_getFieldName(fieldIndex);
        }
        switch (fieldIndex - 10) {
            case 0:
                return "taskableHandler";
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int fieldIndex) {
        if (fieldIndex < 10) {
            return super._ln_isSwappedField(fieldIndex);
        }
        switch (fieldIndex - 10) {
            case 0:
                // The handler is held in memory, not in swap storage.
                return false;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    // persistent field access through the change manager of the transaction
    private Object readPersistentField(int index, Transaction transaction) {
        // Adds the offset 10 to reach the absolute slot; for example, taskableHandlerIndex 0 reads
        // slot 10, which _ln_getFieldValue serves as taskableHandler.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 10, transaction);
    }

    private void writePersistentField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 10, value, transaction);
    }

    private Object readSwapField(int index, Transaction transaction) {
        // Swap slots are offset by the parent's field count rather than by the fixed 10.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Framework constructors: they pass the element to Node and create no handler here.
     */
    public TaskableNode(LogConstructorElement element) {
        super(element);
    }

    public TaskableNode(InstanceConstructorElement element) {
        super(element);
    }
}
