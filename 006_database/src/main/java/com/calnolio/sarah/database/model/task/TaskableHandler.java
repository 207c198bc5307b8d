/*
 * Keeps the set of TaskNodes attached to one Taskable owner and supplies the owner's task
 * behaviour: adding nodes, a read-only view of them, navigation points, a combined symbol and
 * forwarded edit events. As a persistent listener it registers with every node in the set and
 * drops a node when that node is killed. Write access and ID are taken from the owner. The node
 * set is read through the current transaction's change manager, while preventIconExpansion and
 * owner are read directly as fields.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.RestrictedWriteAccess;

import org.jetbrains.annotations.NotNull;

public class TaskableHandler extends DefaultPersistentObject implements PersistentListener, RestrictedWriteAccess,
    DefaultObjectGraphMember {

  /**
   * If set, {@link #getSymbol(Symbol)} returns the origin symbol without adding the state symbols of the
   * {@link TaskNode}s.
   */
  private boolean preventIconExpansion;

  /**
   * Field 1, always accessed through getFieldByIndex with the current transaction.
   */
  private PersistentSet<TaskNode> taskNodes;
  /**
   * Field 2, the source of allowsWriteAccess and getID.
   */
  private Taskable owner;

  private static int preventIconIndex;
  private static int taskNodesIndex;
  private static int ownerIndex;
  private static int unusedIndex;

  /**
   * Creates a handler whose symbol is expanded with the nodes' state symbols.
   */
  public TaskableHandler(@NotNull final Taskable owner) {
    this(owner, false);
  }

  /**
   * Installs an empty node set through the change manager; the other two fields are assigned
   * directly.
   */
  public TaskableHandler(@NotNull final Taskable owner, final boolean preventIconExpansion) {
    super();
    final Transaction transaction = Transaction.current();

    setFieldByIndex(new PersistentHashSet<TaskNode>(), taskNodesIndex, transaction);
    this.preventIconExpansion = preventIconExpansion;
    this.owner = owner;
  }

  /**
   * Adds the node, notifies this handler's listeners, then schedules an edit event on the taskable
   * passed in, which is not checked against owner.
   */
  public void addTaskNode(final Taskable taskable, final TaskNode taskNode) {
    final Transaction transaction = Transaction.current();

    getFieldByIndex(taskNodesIndex, transaction).add(taskNode);
    this.fireListenerModified();
    taskable.scheduleModelEditEvent();
  }

  public Set<TaskNode> getTaskNodes() {
    final Transaction transaction = Transaction.current();

    // Callers cannot modify the set through the returned view.
    return Collections.unmodifiableSet(getFieldByIndex(taskNodesIndex, transaction));
  }

  public List<NavigationPoint> getTaskNodeNavigationPoints() {
    final Transaction transaction = Transaction.current();
    final List<NavigationPoint> list = new ArrayList<NavigationPoint>();

    // A NavigationException still carries a navigation point, so the list gets exactly one entry
    // per node.
    for (final TaskNode taskNode : getFieldByIndex(taskNodesIndex, transaction)) {
      try {
        list.add(taskNode.createNavigationPoint());
      } catch (final NavigationException e) {
        list.add(e.getNavigationPoint());
      }
    }
    return list;
  }

  /**
   * Returns originSymbol unchanged when expansion is off or no node is attached; otherwise returns
   * a multi-symbol of originSymbol, DAILYTASKS_16 and each distinct node state symbol in iteration
   * order, so nodes in states A, A and B give origin, DAILYTASKS_16, A, B.
   */
  public Symbol getSymbol(final Symbol originSymbol) {
    final Transaction transaction = Transaction.current();

    if (this.preventIconExpansion || (getFieldByIndex(taskNodesIndex, transaction)).isEmpty())
      return originSymbol;

    final List<Symbol> symbolList = new ArrayList<Symbol>();

    symbolList.add(originSymbol);
    symbolList.add(Symbol.DAILYTASKS_16);
    for (final TaskNode taskNode : getFieldByIndex(taskNodesIndex, transaction)) {
      final Symbol taskSymbol = taskNode.getStateSymbol();

      // contains() also skips a state symbol equal to originSymbol or DAILYTASKS_16.
      if (!symbolList.contains(taskSymbol))
        symbolList.add(taskSymbol);
    }
    return Symbol.createMultiSymbol(symbolList);
  }

  public void scheduleTaskNodeModelEditEvent() {
    final Transaction transaction = Transaction.current();

    for (final TaskNode taskNode : getFieldByIndex(taskNodesIndex, transaction))
      taskNode.scheduleModelEditEvent();
  }

  @Override
  public void kill() {
    fireListenerKilled();
  }

  @Override
  public void register(final ListenerRegistrationHelper registrationHelper) {
    final Transaction transaction = Transaction.current();

    // Registers with every node currently in the set.
    registrationHelper.registerAll(getFieldByIndex(taskNodesIndex, transaction));
  }

  @Override
  public void subjectKilled(final PersistentListenerSubject listenerSubject) {
    final Transaction transaction = Transaction.current();

    // Only TaskNodes are expected as subjects; once removed, a node no longer counts toward
    // getSymbol or the navigation points.
    assert listenerSubject instanceof TaskNode;

    getFieldByIndex(taskNodesIndex, transaction).remove(listenerSubject);
  }

  @Override
  public boolean allowsWriteAccess() {
    // Delegates to owner, so the handler is writable exactly when its owner is.
    return owner.allowsWriteAccess();
  }
  
  @Override
  public long getID() {
    return owner.getID();
  }

  @Override
  public Object _ln_getFieldValue(final int id) {
    // Field indices: 0 preventIconExpansion, 1 taskNodes, 2 owner; any other index throws.
    switch (id) {
      case 0: return this.preventIconExpansion;
      case 1: return this.taskNodes;
      case 2: return this.owner;
    }
    throw new IllegalStateException("wrong index: " + id);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void _ln_setFieldValue(final int id, final Object field) {
    switch (id) {
      // Field 0 arrives boxed and is unboxed from Boolean.
      case 0: this.preventIconExpansion = (Boolean) field; return; 
      case 1: this.taskNodes = (PersistentSet<TaskNode>) field; return; 
      case 2: this.owner = (Taskable) field; return; 
    }
    throw new IllegalStateException("wrong index: " + id);
  }

  @Override
  public int _ln_getFieldCount() {
    return 3;
  }

  @Override
  public String _ln_getFieldName(final int id) {
    switch (id) {
      case 0: return "preventIconExpansion";
      case 1: return "taskNodes";
      case 2: return "owner";
    }
    throw new IllegalStateException("wrong index: " + id);
  }

  @Override
  public boolean _ln_isSwappedField(final int id) {
    switch (id) {
      case 0: return false;
      // None of the three fields is swapped.
      case 1: return false;
      case 2: return false;
    }
    throw new IllegalStateException("wrong index: " + id);
  }

  @SuppressWarnings("unchecked")
  private PersistentSet<TaskNode> getFieldByIndex(final int index, final Transaction transaction) {
    return (PersistentSet<TaskNode>) _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
  }
  private void setFieldByIndex(final Object obj, final int index, final Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, index, obj, transaction);
  }
  private Object readSwapField(final int idx, final Transaction transaction) {
    return transaction.readSwapData(this, idx + super._ln_getFieldCount());
  }
  private void writeSwapField(final Object value, final int idx, final Transaction transaction) {
    transaction.writeSwapData(this, idx + super._ln_getFieldCount(), (Data) value);
  }
  public TaskableHandler (final LogConstructorElement logConstructorElement) {
    super(logConstructorElement);
  }
  public TaskableHandler (final InstanceConstructorElement instanceConstructorElement) {
    super(instanceConstructorElement);
  }
  static { 
    // These indices match the switch cases in the _ln_ methods.
    preventIconIndex = 0;
    taskNodesIndex = 1;
    ownerIndex = 2;
    unusedIndex = 3;
  }
}
