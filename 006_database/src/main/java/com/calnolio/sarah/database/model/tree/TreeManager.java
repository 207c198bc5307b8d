/*
 * Keeps an ordered list of trees in one persistent list field at slot 3, after
 * DefaultIdentifiable's three slots. The methods reach that list through the current transaction's
 * change manager. Adding or removing a tree schedules an insert or remove event carrying the
 * tree's list position. Reordering goes through sort: it checks that the new order holds the same
 * trees, then rebuilds the list by removing each tree and adding the trees back, so each reorder
 * produces remove and insert events. Alphabetic sorting is not supported, and write access needs
 * the workspace-manager configuring permission.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.server.model.Sortable;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeManager extends DefaultIdentifiable implements Sortable<Tree>, DefaultObjectGraphMember {
    /**
     * The framework fills this through _ln_setFieldValue at slot 3; the methods here read the list
     * through the change manager instead.
     */
    private PersistentList<Tree> treeList;
    private static int treeListIndex = 0;
    private static int persistentFieldCount = 1;

    public TreeManager(long objectID) {
        super(objectID, (NameData) Name.valueOf("TreeManager"));
        // A new manager starts with an empty list, so the casts in addTree, removeTree and
        // getTreeList find a list.
        writePersistentField(new PersistentArrayList(), treeListIndex, Transaction.current());
    }

    /**
     * Adds the given tree to this manager.
     *
     * @param tree the tree to add.
     */
    public void addTree(Tree tree) {
        Transaction transaction = Transaction.current();
        ((PersistentList<Tree>) readPersistentField(treeListIndex, transaction)).add(tree);
        // The position is looked up after adding; if the tree was already in the list, indexOf
        // reports its earlier position rather than the new entry's.
        scheduleModelInsertEvent(tree, ((PersistentList<Tree>) readPersistentField(treeListIndex, transaction)).indexOf(tree));
    }

    /**
     * Removes the given tree from this manager.
     *
     * @param tree the tree to remove.
     */
    public void removeTree(Tree tree) {
        Transaction transaction = Transaction.current();
        // The index is read before the removal, so the event carries the position the tree held.
        int index = ((PersistentList<Tree>) readPersistentField(treeListIndex, transaction)).indexOf(tree);
        ((PersistentList<Tree>) readPersistentField(treeListIndex, transaction)).remove(tree);
        scheduleModelRemoveEvent(tree, index);
    }

    /**
     * @return an unmodifiable list of all trees managed by this manager.
     */
    public List<Tree> getTreeList() {
        // Changes go through addTree, removeTree or sort, not through the returned view.
        return CollectionUtil.unmodifiableList(
            (PersistentList<Tree>) readPersistentField(treeListIndex, Transaction.current()));
    }

    // Sortable

    public void setSortAlphabetically(boolean sortAlphabetically) {
        // Order can be changed only explicitly through sort.
        throw new UnsupportedOperationException();
    }

    public boolean isSortAlphabetically() {
        return false;
    }

    public boolean sort(List<Tree> sortedElements) {
        // For example, with current list [A, B], the input [A, B] returns false with no events,
        // while [B, A] passes the set check and is rebuilt.
        if (sortedElements.equals(getSortableChildren())) {
            return false;
        }

        // The trees are copied into a set before any removal, so the loop below does not iterate
        // over the list it changes.
        Set<Tree> old = new HashSet<>(getSortableChildren());
        // Compares membership only: [A] against [A, B] throws, but [A, A, B] against [A, B] passes
        // and A is then added twice.
        if (!new HashSet<>(sortedElements).equals(old)) {
            throw new IllegalArgumentException("Differing Members!");
        }

        // clear & add
        for (Tree tree : old) {
            // Each removal schedules a remove event with the tree's position at that moment.
            removeTree(tree);
        }
        for (Tree tree : sortedElements) {
            // Each tree is appended in the given order, and each add schedules an insert event.
            addTree(tree);
        }

        return true;
    }

    public List<Tree> getSortableChildren() {
        return getTreeList();
    }

    /**
     * Returns the permissions required for write access to this manager.
     *
     * @return set of permissions
     */
    @Nullable
    public Set<Permission> getWriteAccessPermissions() {
        // Returns a one-element immutable set and never null, despite the annotation.
        return Set.of(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager);
    }

    /**
     * Adds no kill rejecting reasons.
     *
     * @param nonKillableOwn collection to fill with objects that reject killing
     */
    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> nonKillableOwn) {
    }

    @Override
    public Object _ln_getFieldValue(int fieldIndex) {
        // Slots 0 to 2 belong to DefaultIdentifiable and slot 3 is treeList; index 4 or higher
        // throws.
        if (fieldIndex < 3) {
            return super._ln_getFieldValue(fieldIndex);
        }
        switch (fieldIndex - 3) {
            case 0:
                return this.treeList;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        if (fieldIndex < 3) {
            super._ln_setFieldValue(fieldIndex, value);
            return;
        }
        switch (fieldIndex - 3) {
            case 0:
                this.treeList = (PersistentList<Tree>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Three inherited slots plus treeList.
        return 4;
    }

    @Override
    public String _ln_getFieldName(int fieldIndex) {
        if (fieldIndex < 3) {
            return super._ln_getFieldName(fieldIndex);
        }
        switch (fieldIndex - 3) {
            case 0:
                return "treeList";
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int fieldIndex) {
        if (fieldIndex < 3) {
            return super._ln_isSwappedField(fieldIndex);
        }
        switch (fieldIndex - 3) {
            case 0:
                // The list is held in memory, not in swap storage.
                return false;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    // persistent field access through the change manager of the transaction
    private Object readPersistentField(int index, Transaction transaction) {
        // For example, treeListIndex 0 plus 3 reads slot 3, which _ln_getFieldValue serves as
        // treeList.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
    }

    private void writePersistentField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
    }

    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Framework constructors: they pass the element to DefaultIdentifiable and write no list here.
     */
    public TreeManager(LogConstructorElement element) {
        super(element);
    }

    public TreeManager(InstanceConstructorElement element) {
        super(element);
    }
}
