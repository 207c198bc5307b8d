/*
 * A folder node that can carry task nodes. It keeps a `TaskableHandler` in one persistent field,
 * read and written through the transaction's change manager. Task-related calls, the symbol and
 * kill all delegate to that handler. `init` must have stored the handler before any of these calls
 * run, since they cast the field and call it directly. Addable child types come from the nearest
 * ancestor that is not a taskable folder, or from the tree.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.Taskable;
import com.calnolio.sarah.database.model.task.TaskableHandler;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.tree.rql.TaskableFolderRQLCapable;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TaskableFolderNode extends FolderNode implements Taskable, TaskableFolderRQLCapable,
        DefaultObjectGraphMember {

    /**
     * Section class names used each time `getDPSectionJavaClassNames` builds its info; the task
     * view gets the same names.
     */
    public static String[] DP_SECTIONS =
            new String[]{"com.calnolio.sarah.client.tree.TaskableFolderNodeDPSection"};

    public TaskableFolderNode() {
        // Every constructor that builds a new node, from a name or from XML, calls
        // `handleDomainID`; the log and instance constructors at the end of the class do not.
        handleDomainID();
    }

    public TaskableFolderNode(final @NotNull NameData name) {
        super(name);
        handleDomainID();
    }

    public TaskableFolderNode(final @NotNull NameData name, final boolean isReference) {
        super(name, isReference);
        handleDomainID();
    }

    public TaskableFolderNode(final LNElement element) {
        super(element);
        handleDomainID();
    }

    @Override
    protected HierarchyElement newInstance(final CopyContext context) {
        return new TaskableFolderNode();
    }

    @Override
    protected void init() {
        Transaction transaction = Transaction.current();
        // Creates the handler bound to this folder and stores it in persistent field 10 through
        // the change manager.
        writeField(new TaskableHandler(this), handlerIndex, transaction);
    }

    @Override
    protected AddableChildrenConfig getAddableChildrenConfig() {
        // The lookup cannot run without a tree, so a missing tree throws instead of falling back.
        final Tree tree = getTree();
        if (tree == null) {
            throw new IllegalStateException("no tree for '" + this + "' found!");
        }

        final Node root = tree.getRoot();
        // Walks upward past taskable folders and uses the first other ancestor's config. Example:
        // root, then folder A, then taskable B, then taskable C; for C the walk skips B and
        // returns A's config. If this node is the root, or only taskable folders lie between it
        // and the root, the tree's own config is used.
        if (this != root) {
            HierarchyElement parent = getHierarchyElementParent();
            while (parent != root && parent != null) {
                if (parent instanceof TaskableFolderNode) {
                    parent = parent.getHierarchyElementParent();
                } else {
                    return ((Node)parent).getAddableChildrenConfig();
                }
            }
        }

        return tree.getAddableChildrenConfig();
    }

    @Override
    public String[] getDPSectionJavaClassNamesForTaskView () {
        return getDPSectionJavaClassNames().getClassNames();
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.TASKABLE_FOLDER;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(DP_SECTIONS);
    }

    @Override
    protected void doKill(final Set<OptionalStructureChangeHint> optionalHints) {
        Transaction transaction = Transaction.current();
        // The folder is killed through the base class first, and then its handler is killed.
        super.doKill(optionalHints);
        ((TaskableHandler) readField(handlerIndex, transaction)).kill();
    }

    @Override
    public final @NotNull
    Symbol getSymbol() {
        Transaction transaction = Transaction.current();
        // The handler derives the displayed symbol from the plain folder symbol passed in as the
        // origin.
        return ((TaskableHandler) readField(handlerIndex, transaction)).getSymbol(getOriginSymbol());
    }

    @Override
    public Symbol getOriginSymbol() {
        // The folder symbol before the handler adjusts it; calling `getSymbol` here would recurse
        // into the handler.
        return super.getSymbol();
    }

    @Override
    public void addTaskNode(final TaskNode taskNode) {
        Transaction transaction = Transaction.current();
        ((TaskableHandler) readField(handlerIndex, transaction)).addTaskNode(this, taskNode);
    }

    @Override
    public Set<TaskNode> getTaskNodes() {
        Transaction transaction = Transaction.current();
        return ((TaskableHandler) readField(handlerIndex, transaction)).getTaskNodes();
    }

    @Override
    public List<NavigationPoint> getTaskNodeNavigationPoints() {
        Transaction transaction = Transaction.current();
        return ((TaskableHandler) readField(handlerIndex, transaction)).getTaskNodeNavigationPoints();
    }

    @Override
    public void scheduleTaskNodeModelEditEvent() {
        Transaction transaction = Transaction.current();
        ((TaskableHandler) readField(handlerIndex, transaction)).scheduleTaskNodeModelEditEvent();
    }

    @Override
    public void scheduleModelEditEvent() {
        Transaction transaction = Transaction.current();
        // Besides the folder's own edit event, a task-node edit event is scheduled, so views of
        // the attached tasks see the change too.
        super.scheduleModelEditEvent();
        ((TaskableHandler) readField(handlerIndex, transaction)).scheduleTaskNodeModelEditEvent();
    }

    @Override
    public void setParent(final HierarchyElement parent) {
        super.setParent(parent);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indexes 0 to 9 belong to `FolderNode`; index 10 is the handler.
        if (index < 10) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 10) {
            case 0:
                return handler;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 10) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 10) {
            case 0:
                handler = (TaskableHandler) value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // Ten inherited fields plus the handler.
        return 11;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 10) {
            return super._ln_getFieldName(index);
        }
        switch (index - 10) {
            case 0:
                return "taskableHandler";
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 10) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 10) {
            case 0:
                return false;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Log and instance constructors pass the element straight to the superclass and neither call
     * `handleDomainID` nor create a handler.
     */
    public TaskableFolderNode(final LogConstructorElement element) {
        super(element);
    }

    public TaskableFolderNode(final InstanceConstructorElement element) {
        super(element);
    }

    // persistent fields are accessed through the change manager of the transaction
    private TaskableHandler handler;
    private static int auxIndex = 1;
    private static int handlerIndex = 0;

    private Object readField(int index, Transaction transaction) {
        // The offset of 10 maps `handlerIndex` 0 to the persistent field index 10 handled in
        // `_ln_getFieldValue`.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 10, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 10, value, transaction);
    }

    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }


}
