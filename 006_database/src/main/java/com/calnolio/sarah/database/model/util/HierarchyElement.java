package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.model.Sortable;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.Util;
import ln.imdb.locking.LockManager;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Superklasse aller Model-Objekte, die innerhalb einer Struktur von Objekten verschachtelt werden können, z.B. alle
 * Objekte in der Datenbankstruktur (Module, Funktionselemente, ...)
 * 
 */
public abstract class HierarchyElement
                extends DefaultIdentifiable
                implements Sortable<HierarchyElement>,
                        SearchElement,
                        SymbolOwner,
                        PanelDataCapable,
                        PanelDataProvider,
                        DefaultObjectGraphMember {
    /**
     * the (optional) parent element
     */
    private HierarchyElement parent;

    /**
     * the list of children
     */
    private PersistentList<HierarchyElement> children;

    /**
     * whether to sort children alphabetically
     */
    private boolean sortChildren;

    /**
     * Create a new HierarchyElement.
     * 
     * @return the new instance
     */
    protected static HierarchyElement newHierarchyElementInstance(LNElement XMLinit) {
        return PersistenceManager.newNode(XMLinit);
    }

    /**
     * Create a new HierarchyElement.
     */
    protected HierarchyElement() {
        // The children list exists before the license check, which throws
        // IllegalUserActionException and aborts construction if the node type is not covered.
        children = new PersistentArrayList<HierarchyElement>();
        checkLicensed(getNodeID(), LicenseController.getInstance().getLicense());
    }

    /**
     * Creates the identifiable from a LNXMLElement.
     * 
     * @param e
     *            the importing element
     */
    protected HierarchyElement(LNElement e) {
        super(e);
        children = new PersistentArrayList<HierarchyElement>();
        checkLicensed(getNodeID(), LicenseController.getInstance().getLicense());
        // Runs after super(e) and the license check. When the attribute is absent, sorting
        // defaults to false.
        loadSortChildren(e);
    }

    /**
     * Creates the element.
     * 
     * @param objectID
     *            the element's ID
     * @param name
     *            the element's name
     */
    protected HierarchyElement(long objectID, NameData name) {
        super(objectID, name);
        children = new PersistentArrayList<HierarchyElement>();
        checkLicensed(getNodeID(), LicenseController.getInstance().getLicense());
    }

    /**
     * Restores the element from a log constructor element.
     * 
     * @param element
     *            the log element
     */
    public HierarchyElement(LogConstructorElement element) {
        // Only the superclass restore runs here. Neither a children list nor a license check is
        // set up in this constructor.
        super(element);
    }

    /**
     * Restores the element from an instance constructor element.
     * 
     * @param element
     *            the instance element
     */
    public HierarchyElement(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * @return the node's ID
     */
    public abstract NodeID getNodeID();

    /**
     * sets whether child nodes should be sorted alphabetically
     * 
     * @param b
     *            whether to sort if alphabetically or not
     */
    public void setSortAlphabetically(boolean b) {
        Transaction txn = Transaction.current();
        // An unchanged value writes nothing and fires no edit event.
        if (readSortChildren(txn).booleanValue() == b) {
            return;
        }
        writeSortChildren(b, txn);
        scheduleModelEditEvent();
    }

    /**
     * Sets whether child nodes should be sorted without firing an edit event.
     * 
     * @param enabled
     *            true if children should be sorted
     */
    public void setSortChildrenWithoutFiring(boolean enabled) {
        // Writes unconditionally, even if the value is already set, and never schedules an edit
        // event.
        Transaction txn = Transaction.current();
        writeSortChildren(enabled, txn);
    }

    /**
     * Is sorting activeated?
     * 
     * @return is sorting acticated?
     */
    public boolean isSortAlphabetically() {
        Transaction txn = Transaction.current();
        return readSortChildren(txn).booleanValue();
    }

    /**
     * Read-only view; changes must go through sort or the add and remove methods so that events
     * are fired.
     */
    public List<HierarchyElement> getSortableChildren() {
        return Collections.unmodifiableList(children);
    }

    public boolean sort(List<HierarchyElement> newOrderedChildren) {
        try {
            // Marks this element as sorting for the whole transaction, so code reached through the
            // remove and add calls below can tell a reorder from a real move via isSorting().
            Transaction.current().setContext(this, "isSorting", true);

            List<HierarchyElement> oldChildren = new ArrayList<HierarchyElement>(children);
            // An identical order changes nothing and fires no events. This returns before the
            // length and member checks.
            if (newOrderedChildren.equals(oldChildren)) {
                return false;
            }
            if (newOrderedChildren.size() != oldChildren.size()) {
                throw new IllegalArgumentException("Differing Length!");
            }
            // Same size and same distinct members are required. Only a permutation of the current
            // children is accepted.
            if (!new HashSet<HierarchyElement>(newOrderedChildren).equals(new HashSet<HierarchyElement>(oldChildren))) {
                throw new IllegalArgumentException("Differing Members!");
            }

            // abmelden
            for (HierarchyElement oldChild : oldChildren) {
                removeHierarchyElementChild(oldChild);
            }

            // anmelden
            for (HierarchyElement child : newOrderedChildren) {
                addHierarchyElementChild(getChildCount(), child);
            }
        }
        finally {
            // Runs even when a check above throws, so the marker never outlives this call.
            if (isSorting()) {
                Transaction.current().removeContext(this, "isSorting");
            }
        }
        return true;
    }

    /**
     * Return the parent of this element, or null if no parent has been set.
     * 
     * @return the parent, or null
     */
    public HierarchyElement getHierarchyElementParent() {
        Transaction txn = Transaction.current();
        return readHierarchyElementParent(txn);
    }

    /**
     * Get the child that could be found at a specified index.
     * 
     * @param index
     *            the index to be searched for a child object
     * @return the child object at the index
     */
    public HierarchyElement getHierarchyElementChild(int index) {
        return children.get(index);
    }

    /**
     * Get the index of a specified child in this parent.
     * 
     * @param node
     *            the node to be searched
     * @return the index or -1 if the node is not a child of this parent
     */
    public int getIndexOfHierarchyElementChild(HierarchyElement node) {
        return children.indexOf(node);
    }

    /**
     * Get how many children are present for this node.
     * 
     * @return the quantity of children
     */
    public final int getChildCount() {
        return children.size();
    }

    @Override
    public HierarchyElement getParent() {
        Transaction txn = Transaction.current();
        return readHierarchyElementParent(txn);
    }

    @Override
    @NotNull
    public List<? extends HierarchyElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Returns the path from the root down to this element.
     * 
     * @return all ancestors, root first, followed by this element
     */
    public HierarchyElement[] getPathToRoot() {
        // Each ancestor is inserted at the front, so the result runs from the root down to this
        // element. For R > A > this, it yields [R, A, this].
        List<HierarchyElement> ancestors = new ArrayList<>();
        ancestors.add(0, this);

        HierarchyElement parent = this;
        while (parent.getHierarchyElementParent() != null) {
            parent = parent.getHierarchyElementParent();
            ancestors.add(0, parent);
        }
        return ancestors.toArray(new HierarchyElement[0]);
    }

    /**
     * Method which will be used to determine the value of the <code>rowFormatID</code> of an <code>TreeDataNode</code>.
     * This value is used for finding the <link>rowFormat</link> that will be used for rendering the node.
     * 
     * @return the value of the <code>TreeDataNode</code>-attribute <code>rowFormatID</code>
     */
    public abstract int getRowFormatID();

    /**
     * Final, so every identifiable view carries the symbol, row format and sort flag from
     * createTreeDataNode.
     */
    @Override
    public final TreeDataNode createIdentifiableView() {
        return createTreeDataNode(getSymbol(), getRowFormatID());
    }

    @Override
    public TreeDataNode createTreeDataNode(@NotNull Symbol symbol, int rowFormatID) {
        Transaction txn = Transaction.current();
        TreeDataNode node = super.createTreeDataNode(symbol, rowFormatID);
        // The client-side node carries the sort flag as it reads in the current transaction.
        node.setSortChildren(readSortChildren(txn).booleanValue());
        return node;
    }

    /**
     * @return a {@link TreeDataNode} representation of this element.
     */
    public final TreeDataNode createTreeDataNode() {
        return createTreeDataNode(getSymbol(), getRowFormatID());
    }

    /**
     * @return a {@link TreeDataNode} representation of this element with all its children.
     */
    public TreeDataNode createTreeDataNodeWithChildren() {
        TreeDataNode node = createTreeDataNode();
        // Recurses into every descendant, so the recursion depth equals the subtree depth.
        for (int i = 0; i < getChildCount(); i++) {
            node.addChild(getHierarchyElementChild(i).createTreeDataNodeWithChildren());
        }
        return node;
    }

    @Override
    public final boolean match(@NotNull SearchContext sc) {
        // Subclasses change matching by overriding doSearch; this entry point is final.
        return doSearch(sc);
    }

    /**
     * Creates the optional context for the current copy operation.
     * 
     * @param target
     *            the target parent of the copy operation
     * @return the context, or null if no context is needed by the implementation
     */
    public CopyContext createCopyContext(@Nullable HierarchyElement target) {
        return new CopyContext(target);
    }

    /**
     * Makes a deep copy of an element and all of its children.
     * 
     * @param target
     *            the target parent
     * @param context
     *            the optional {@link CopyContext}
     * @return the new child
     */
    public HierarchyElement createCopy(@Nullable HierarchyElement target, @Nullable CopyContext context) {
        if (context == null) {
            context = createCopyContext(target);
        }

        // The root copy is registered but not attached to target here; target only reaches
        // createCopyContext.
        HierarchyElement newElement = instantiateCopy(context);

        context.addOldToNewContext(getObjectID(), newElement);

        List<HierarchyElement> oldChildren = new ArrayList<>(children);

        // Breadth-first copy of the subtree. The list is used as a FIFO queue, so a copied parent
        // is registered in the context before any of its children are dequeued. That is what lets
        // the lookup below find the new parent by the old parent's ID. A skipped child's own
        // children are never queued, so its whole subtree is left out.
        while (!oldChildren.isEmpty()) {
            HierarchyElement oldChild = oldChildren.remove(0);
            if (oldChild.skipChildToCopy(context)) {
                continue;
            }
            HierarchyElement copy = oldChild.instantiateCopy(context);
            // The old child's parent is always an element already copied: the root copy is
            // registered above, and every other copy is registered as it is made.
            HierarchyElement newParent = (HierarchyElement) context.getCopiedIdentifiable(oldChild.getParent()
                                                                                                  .getObjectID());
            newParent.doAddHierarchyChild(newParent.getChildCount(), copy);
            context.addOldToNewContext(oldChild.getObjectID(), copy);
            oldChildren.addAll(oldChild.children);
        }
        return newElement;
    }

    /**
     * Specifies whether the element can be cut.
     * 
     * @return true if element is can be cut off from the model.
     */
    public boolean isCuttable() {
        return true;
    }

    /**
     * Specifies whether the element can be deleted.
     * 
     * @return true if element is can deleted.
     */
    protected boolean isDeletable() {
        // Deletion follows the cut rule unless a subclass overrides it.
        return isCuttable();
    }

    /**
     * Specifies whether the element can be copied.
     * 
     * @return true if element is can be copied.
     */
    public boolean isCopyable() {
        return true;
    }

    /**
     * Specifies whether paste of hyperlinks is allowed.
     * 
     * @return Specifies whether paste of hyperlinks is allowed.
     */
    public boolean isPasteOfHyperlinksAllowed() {
        return true;
    }

    /**
     * Indicates whether the element is customizable.
     * 
     * @return Indicates whether the element is customizable.
     */
    public boolean isCustomizable() {
        return true;
    }

    /**
     * Gets a <code>TypeFilterIterator</code> for a {@code HierarchyElement} and all its {@code HierarchyElement}
     * children.
     * 
     * @param childClass
     *            the type to filter
     * @param <E>
     *            the type to filter for - must be a HierarchyElement
     * @return the iterator
     */
    public <E extends HierarchyElement> Iterator<E> getTreeIterator(final Class<E> childClass) {
        return new IteratorUtil.TypeFilterIterator<E, HierarchyElement>(getTreeIterator()) {
            @Override
            public E filter(HierarchyElement f) {
                // isAssignableFrom also accepts subclasses of childClass. Non-matching elements
                // yield null.
                if (childClass.isAssignableFrom(f.getClass())) {
                    return (E) f;
                }
                return null;
            }
        };
    }

    public final Iterator<HierarchyElement> getTreeIterator() {
        return IteratorUtil.getTreeIterator(new Tree<HierarchyElement>() {
            public HierarchyElement getRoot() {
                return HierarchyElement.this;
            }

            @SuppressWarnings("unchecked")
            public Iterator<HierarchyElement> getChildren(HierarchyElement node) {
                Transaction txn = Transaction.current();
                // Children are read through the transaction here, unlike createLockableIterator,
                // which goes through getSortableChildren.
                return node.readChildren(txn).iterator();
            }
        });
    }

    /**
     * Returns the names of all ancestors.
     * 
     * @param node
     *            the node where to start
     * @return names of all ancestors of the node, root first (without the node itself)
     */
    protected static List<NameData> getStringPathToRoot(HierarchyElement node) {
        // Starts at the parent, so the node's own name is excluded. A root yields an empty list.
        HierarchyElement parent = node.getParent();

        List<NameData> ancestors = new ArrayList<NameData>();

        while (parent != null) {
            ancestors.add(0, parent.getNameData());
            parent = parent.getParent();
        }
        return ancestors;
    }

    /**
     * Checks, if the given node is available in the current {@link License}. Otherwise a
     * {@link IllegalUserActionException} is thrown.
     * 
     * @param nodeID
     *            the element to check
     * @param license
     *            the current license
     */
    public static void checkLicensed(@NotNull NodeID nodeID, @NotNull License license) {
        // Two separate failures: a node type that is not activated at all blocks loading the
        // database, while a node type whose module is missing from the license names that module.
        NodeMetaInfo meta = NodeMetaInfo.getNodeMetaInfo(nodeID);
        if (!meta.isActivated()) {
            throw new IllegalUserActionException(UIText.DE("Die Datenbank kann nicht geladen werden, da sie Elemente enth\u00e4lt, die nicht von Ihrer aktuellen Lizenz abgedeckt sind. Kontaktieren Sie Ihren Contoso-Berater!"));
        }
        if (!meta.isLicensed(license)) {
            // The module name shown to the user replaces FAST_CLOSE with SMART_ACCOUNTING.
            String name = meta.getNecessaryModule().toString().replace(LicenseModule.FAST_CLOSE.toString(),
                                                                       "SMART_ACCOUNTING");
            throw new IllegalUserActionException(
                            UIText.textDE("Das benötigte Modul '%1' ist in der aktuellen Lizenz nicht enthalten!")
                                  .param("%1", Text.safeValueOf(name))
                                  .build());
        }
    }

    /**
     * Convenience method for accessing sorting context without the pain of typing this long context sub-key.
     * 
     * @return true if sorting of the children of this node is currently running
     */
    protected boolean isSorting() {
        // Falls back to false when no sort marker is set for this element in the current
        // transaction.
        return (Boolean) Transaction.current()
                                    .getContext(this, "isSorting", false);
    }

    /**
     * Can be overridden to avoid copying a certain child.
     * 
     * @param context
     *            the current copy context
     * @return true, if the child should not be deep coped
     */
    protected boolean skipChildToCopy(@NotNull CopyContext context) {
        return false;
    }

    /**
     * Instantiates a new instance for the copy method.
     * 
     * @return the new instance
     */
    protected abstract HierarchyElement newInstance(CopyContext context);

    /**
     * Configures the given element as a copy of this element.
     * 
     * @param context
     *            the copy context
     * @param copy
     *            the instance to be configured
     */
    protected abstract void configureHierarchyElement(@NotNull CopyContext context, @NotNull HierarchyElement copy);

    /**
     * Adds a new "Child" to a HierarchyElement.
     * 
     * @param child
     *            the new child
     */
    protected void addHierarchyElementChild(int index, HierarchyElement child) {
        // Rejects a self-add and any ancestor of this element, either of which would make the
        // parent chain loop.
        if (child == this) {
            throw new IllegalUserActionException(UIText.DE("Ein Element kann sich nicht selbst hinzugefügt werden!"));
        }
        if (isChildOf(child)) {
            throw new IllegalUserActionException(
                            UIText.textDE("Das Element '%1' ist dem Element '%2' in der Hierarchie übergeordnet!")
                                  .param("%1", child.getName())
                                  .param("%2", getName())
                                  .build());
        }

        // A child is moved, not shared: it is first removed from its current parent, firing that
        // parent's remove event.
        if (child.getHierarchyElementParent() != null) {
            int oldIndex = -1;
            if (child.getHierarchyElementParent() == this) {
                oldIndex = getIndexOfHierarchyElementChild(child);
            }
            child.getHierarchyElementParent().removeHierarchyElementChild(child);

            // Removing the child from this same parent first shifts every later slot down by one.
            // Moving a from [a, b, c] to index 3 leaves [b, c], so index drops to 2 and a lands at
            // the end.
            if (oldIndex != -1 && oldIndex < index) {
                index--;
            }
        }

        doAddHierarchyChild(index, child);
        scheduleModelInsertEvent(child, index);
    }

    /**
     * Removes a child element from the HierarchyElement.
     * 
     * @param child
     *            the child to remove
     */
    protected void removeHierarchyElementChild(HierarchyElement child) {
        int i = children.indexOf(child);
        if (i == -1) {
            // Removing an element that is not a child is rejected instead of being ignored.
            throw new IllegalArgumentException(child + " is not my child!");
        }
        // The event is scheduled with the index before removal, since that position no longer
        // holds the child afterwards.
        scheduleModelRemoveEvent(child, i);
        doRemoveHierarchyChild(child);
    }

    /**
     * Check if a tree kill operation is currently in progress.
     * 
     * @return true, if a tree kill operation is currently in progress.
     * @see HierarchyElement#fillWithKillRejectingReasons(List)
     */
    protected abstract boolean isTreeKillingInProgress();

    /**
     * Check if we are currently requesting by means of {@link HierarchyElement#fillWithKillRejectingReasons(List)}.
     * 
     * @return true, if we are currently requesting by means of {@link HierarchyElement#fillWithKillRejectingReasons(List)}.
     * @see HierarchyElement#fillWithKillRejectingReasons(List)
     */
    protected abstract boolean isRequestForReasonsNotToKillForTreeInProgress();

    /**
     * Check if this element is able to be killed and return {@link MediaBlock}s with reasons why client needs element.
     * 
     * @param blocksBuffer
     *            the {@link List} to be populated if this element should not be killed
     */
    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> blocksBuffer) {
        // A root refuses deletion unless a tree-wide kill or a tree-wide reason request is
        // running.
        if (isRoot() && !isRequestForReasonsNotToKillForTreeInProgress() && !isTreeKillingInProgress()) {
            blocksBuffer.add(new ParagraphBlock(new TextContent(UIText.DE("Die Wurzel kann nicht gelöscht werden!"))));
        }
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> structureChangeHints) {
        Transaction txn = Transaction.current();
        // Iterates over a snapshot, because killing a child can detach it from this list while the
        // loop is running. Children already deleted in the current model root are skipped.
        List<HierarchyElement> oldChildren = new ArrayList<>(children);
        for (HierarchyElement child : oldChildren) {
            if (!(child.isDeleted(ModelRoot.current()))) {
                doKillHierarchyChild(child, structureChangeHints);
            }
        }

        // Detaching from the parent fires its remove event. A root has no parent and skips this.
        if (readHierarchyElementParent(txn) != null) {
            readHierarchyElementParent(txn).removeHierarchyElementChild(this);
        }
    }

    /**
     * Adds the child to the children List.
     * 
     * @param child
     *            the new child
     */
    protected void doAddHierarchyChild(int index, HierarchyElement child) {
        children.add(index, child);
        // The list entry and the parent link are updated together. Both must agree for getParent,
        // isRoot and the remove path to work.
        child.setParent(this);
    }

    /**
     * Removes the given child.
     * 
     * @param child
     *            the child to remove
     */
    protected void doRemoveHierarchyChild(HierarchyElement child) {
        // Clears the parent link, which makes the child a root as far as isRoot is concerned.
        children.remove(child);
        child.setParent((HierarchyElement) null);
    }

    /**
     * Kills the given child.
     * 
     * @param child
     *            the child to be killed
     */
    protected void doKillHierarchyChild(HierarchyElement child, Set<OptionalStructureChangeHint> structureChangeHints) {
        child.kill(structureChangeHints);
    }

    /**
     * Is this element a root?
     * 
     * @return true, if this element is a root
     */
    protected boolean isRoot() {
        Transaction txn = Transaction.current();
        return readHierarchyElementParent(txn) == null;
    }

    /**
     * Tests whether the given element is an ancestor of this element.
     * 
     * @param element
     *            the element to test
     * @return true if this element is a descendant of the given element
     */
    protected boolean isChildOf(HierarchyElement element) {
        Transaction txn = Transaction.current();
        HierarchyElement current = readHierarchyElementParent(txn);
        // Walks up from the parent, so an element is never its own ancestor here. Equality uses
        // equals, not identity.
        while (current != null) {
            if (current.equals(element)) {
                return true;
            }
            current = current.getHierarchyElementParent();
        }
        return false;
    }

    /**
     * Searches...
     * 
     * @param sc
     *            the context for the search
     */
    protected boolean doSearch(SearchContext sc) {
        return sc.found(getNameAsString());
    }

    /**
     * Set this parent, triggering checks.
     * 
     * @param parent
     *            the new parent of this element
     */
    protected void setParent(HierarchyElement parent) {
        Transaction txn = Transaction.current();
        // Nothing happens when the parent is unchanged. checkIfAllChildrenAreMovable runs before
        // the write, so if it throws, the old parent stays in place.
        if (!Util.equals(parent, readHierarchyElementParent(txn))) {
            checkIfAllChildrenAreMovable();
            writeHierarchyElementParent(parent, txn);
        }
    }

    /**
     * Return a lockable iterator. Subclasses may override this method to provide specialized lockable iterators.
     * 
     * @return a {@link LockManager.LockableIterator} providing all elements of this {@link HierarchyElement} subtree.
     */
    protected LockManager.LockableIterator<HierarchyElement> createLockableIterator() {
        return new LockManager.LockableIterator<HierarchyElement>() {
            private final Iterator<HierarchyElement> treeIterator = IteratorUtil.getTreeIterator(new Tree<HierarchyElement>() {
                public HierarchyElement getRoot() {
                    return HierarchyElement.this;
                }

                public Iterator<HierarchyElement> getChildren(HierarchyElement node) {
                    // The lockable walk uses the same child order that sort produces.
                    return node.getSortableChildren().iterator();
                }
            });

            public boolean hasNext() {
                return treeIterator.hasNext();
            }

            @Override
            public HierarchyElement next() {
                return treeIterator.next();
            }
        };
    }

    /**
     * This method can be overwritten to initialize an element based on an XML element.
     * 
     * @param e
     *            the importing element
     */
    protected void initElement(LNElement e) {
        //this method can be overwritten to initialize an element
    }

    /**
     * Checks whether this element can be copied.
     */
    protected void checkChildrenCopyable() {
        if (!isCopyable()) {
            throw new IllegalUserActionException(UIText.textDE("Das Element '%1' kann nicht kopiert werden!")
                                                       .param("%1", getTechnicalName(this))
                                                       .build());
        }
    }

    /**
     * Returns an element containing all fields to be stored.
     * 
     * @param type
     *            the type to store
     * @return the {@link LNElement} for this element, containing all fields to be stored.
     */
    public final LNElement getLNXMLElement(String type) {
        Transaction txn = Transaction.current();
        LNElement e = super.getLNXMLElement(type, true);
        e.setAttribute(PersistenceManager.ATTRIBUTE_JAVA_CLASS_NAME, XMLUtil.toString(getClass().getName()));

        // Written as an attribute named sortChildren, which loadSortChildren reads back with the
        // default false.
        e.setAttribute("sortChildren", XMLUtil.toString(readSortChildren(txn).booleanValue()));

        fillXMLElement(e);
        return e;
    }

    /**
     * Adds the content specified by subclasses to the stored {@link LNElement}.
     * 
     * @param element
     *            the result of {@link #getLNXMLElement(String)}
     */
    protected abstract void fillXMLElement(LNElement element);

    /**
     * Load whether children should be sorted.
     * 
     * @param e
     *            the XML representation
     */
    private void loadSortChildren(LNElement e) {
        Transaction txn = Transaction.current();
        writeSortChildren(XMLUtil.getBoolean(e, "sortChildren", false), txn);
    }

    /**
     * Makes a deep copy of an element.
     * 
     * @param context
     *            the optional copy context
     * @return the new child
     */
    private HierarchyElement instantiateCopy(@NotNull CopyContext context) {
        Transaction txn = Transaction.current();
        // Throws for any element that is not copyable, so one uncopyable descendant aborts the
        // whole deep copy.
        checkChildrenCopyable();
        HierarchyElement copy = newInstance(context);

        copyNameTo(copy);

        // The sort flag is carried over before subclass configuration, so
        // configureHierarchyElement can still override it.
        copy.writeSortChildren(readSortChildren(txn).booleanValue(), txn);
        configureHierarchyElement(context, copy);
        return copy;
    }

    /**
     * Copies the name of this element to the target element.
     * 
     * @param copy
     *            the copy
     */
    private void copyNameTo(HierarchyElement copy) {
        if (copy instanceof LinkNode && ((LinkNode) copy).getOwner() == null) {
            // a link node without owner is named without firing an edit event
            copy.setNameWithoutFiring(getNameData());
        }
        else {
            copy.setName(getNameData());
        }
    }

    private static final int PARENT_INDEX = 0;

    private static final int CHILDREN_INDEX = 1;

    private static final int SORT_CHILDREN_INDEX = 2;

    /**
     * Number of slots used before this class's own fields; it must stay in step with the
     * superclass's field count.
     */
    private static final int FIELD_OFFSET = 3;

    private HierarchyElement readHierarchyElementParent(Transaction txn) {
        return (HierarchyElement) readField(PARENT_INDEX, txn);
    }

    private void writeHierarchyElementParent(HierarchyElement val, Transaction txn) {
        writeField(val, PARENT_INDEX, txn);
    }

    @SuppressWarnings("unchecked")
    private PersistentList<HierarchyElement> readChildren(Transaction txn) {
        return (PersistentList<HierarchyElement>) readField(CHILDREN_INDEX, txn);
    }

    private Boolean readSortChildren(Transaction txn) {
        return (Boolean) readField(SORT_CHILDREN_INDEX, txn);
    }

    private void writeSortChildren(boolean val, Transaction txn) {
        writeField(val, SORT_CHILDREN_INDEX, txn);
    }

    @Override
    public Object _ln_getFieldValue(int fieldIndex) {
        // Slots below FIELD_OFFSET belong to the superclass. This class owns slots 3, 4 and 5, so
        // slot 3 maps to PARENT_INDEX 0.
        if (fieldIndex < FIELD_OFFSET) {
            return super._ln_getFieldValue(fieldIndex);
        }
        switch (fieldIndex - FIELD_OFFSET) {
            case PARENT_INDEX: {
                return parent;
            }
            case CHILDREN_INDEX: {
                return children;
            }
            case SORT_CHILDREN_INDEX: {
                return sortChildren;
            }
            default: {
                throw new IllegalStateException("wrong index: " + fieldIndex);
            }
        }
    }

    @Override
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        if (fieldIndex < FIELD_OFFSET) {
            super._ln_setFieldValue(fieldIndex, value);
            return;
        }
        switch (fieldIndex - FIELD_OFFSET) {
            case PARENT_INDEX: {
                parent = (HierarchyElement) value;
                break;
            }
            case CHILDREN_INDEX: {
                children = (PersistentList<HierarchyElement>) value;
                break;
            }
            case SORT_CHILDREN_INDEX: {
                sortChildren = (Boolean) value;
                break;
            }
            default: {
                throw new IllegalStateException("wrong index: " + fieldIndex);
            }
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Three inherited slots (0..2) plus parent, children and sortChildren (3..5).
        return 6;
    }

    @Override
    public String _ln_getFieldName(int fieldIndex) {
        if (fieldIndex < FIELD_OFFSET) {
            return super._ln_getFieldName(fieldIndex);
        }
        switch (fieldIndex - FIELD_OFFSET) {
            case PARENT_INDEX: {
                return "parent";
            }
            case CHILDREN_INDEX: {
                return "children";
            }
            case SORT_CHILDREN_INDEX: {
                return "sortChildren";
            }
            default: {
                throw new IllegalStateException("wrong index: " + fieldIndex);
            }
        }
    }

    @Override
    public boolean _ln_isSwappedField(int fieldIndex) {
        if (fieldIndex < FIELD_OFFSET) {
            return super._ln_isSwappedField(fieldIndex);
        }
        switch (fieldIndex - FIELD_OFFSET) {
            case PARENT_INDEX: {
                return false;
            }
            case CHILDREN_INDEX: {
                return false;
            }
            case SORT_CHILDREN_INDEX: {
                return false;
            }
            default: {
                throw new IllegalStateException("wrong index: " + fieldIndex);
            }
        }
    }

    private Object readField(int fieldIndex, Transaction txn) {
        // Local indices are shifted into this class's slot range. For example,
        // readField(SORT_CHILDREN_INDEX = 2) reads slot 5.
        return _ln_getChangeManager(txn).getFieldValue(this, fieldIndex + FIELD_OFFSET, txn);
    }

    private void writeField(Object value, int fieldIndex, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, fieldIndex + FIELD_OFFSET, value, txn);
    }

    private Object readSwappedField(int fieldIndex, Transaction txn) {
        return txn.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int fieldIndex, Transaction txn) {
        txn.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) value);
    }

}
