/*
 * Represents one node as a reference (link) to another node, its owner. The link lives in its own
 * place in a tree but delegates name, symbol, row format, panel data, sorting, search and section
 * class names to the owner. The owner is held in one persistent field, read and written through
 * the transaction's change manager. `attachOwner` unregisters the link from the old owner and
 * registers it with the new one, wrapping each step in an "editingLink" context flag on that
 * owner. Child links that mirror the owner's children can be removed only through
 * `killAsDependent`, which `killChildLinkTo` uses.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.xml.XMLImportIdentifiableSetter;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinkNode extends Node implements DefaultObjectGraphMember {

    /**
     * Context key set on the owner while this link registers or unregisters itself with it;
     * `runWithEditingLink` uses the same literal.
     */
    public static String EDITING_LINK = "editingLink";

    private LinkNode() {
    }

    /**
     * Builds a link to `owner` and mirrors the owner's subtree. For an owner with children A and
     * B, child links to A and B are inserted at positions 0 and 1, and each of them mirrors A's
     * and B's own children the same way.
     */
    LinkNode(final @Nullable Node owner) {
        // For a new instance the stored owner is still null, so the `removeLink` step inside
        // `attachOwner` is skipped and only `addLink` runs on `owner`.
        attachOwner(owner);
        if (owner != null) {
            for (int i = 0; i < owner.getChildCount(); i++) {
                // Recursion ends at owner nodes with no children; a null owner yields a link
                // without children.
                insertChild(i, new LinkNode(owner.getChild(i)), false);
            }
        }
    }

    public LinkNode(final LNElement element) {
        super(element);
        // The owner is not resolved here: the import finalizer looks up the "ownerOID" attribute
        // later and calls `attachOwner` with the node it finds.
        addOwnerFinalizer(element);
    }

    @Override
    protected String getAdditionalUserActionListControllerJavaClassName() {
        Transaction transaction = Transaction.current();
        // Only an owner that is a `Chapter` contributes its controller class name; for any other
        // owner the link offers none.
        if ((Node) readField(ownerNodeIndex, transaction) instanceof Chapter) {
            return ((Node) readField(ownerNodeIndex, transaction)).getAdditionalUserActionListControllerJavaClassName();
        } else {
            return null;
        }
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.LINK;
    }

    @Override
    public boolean isSortAlphabetically() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).isSortAlphabetically();
    }

    @Override
    public void setSortAlphabetically(final boolean sortAlphabetically) {
        Transaction transaction = Transaction.current();
        ((Node) readField(ownerNodeIndex, transaction)).setSortAlphabetically(sortAlphabetically);
    }

    @Override
    public List<HierarchyElement> getSortableChildren() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getSortableChildren();
    }

    @Override
    public boolean sort(final List<HierarchyElement> ordered) {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).sort(ordered);
    }


    @Override
    public boolean setName(final @NotNull NameData name, final boolean altKeyPressed) {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).setName(name, altKeyPressed);
    }

    @Override
    public NameData getGlobalNameData() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getGlobalNameData();
    }

    @Override
    public @NotNull
    NameData getNameData() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getNameData();
    }

    @Override
    public void setRowFormatID(final int rowFormatID) {
        Transaction transaction = Transaction.current();
        ((Node) readField(ownerNodeIndex, transaction)).setRowFormatID(rowFormatID);
    }

    public void setIcon(final @NotNull Symbol symbol) {
        Transaction transaction = Transaction.current();
        ((Node) readField(ownerNodeIndex, transaction)).setSymbol(symbol);
    }

    @Override
    public @NotNull
    Symbol getSymbol() {
        Transaction transaction = Transaction.current();
        // Keeps the owner's symbol and cascades `REFERENCE_16` onto it, so the link is shown with
        // the owner's icon plus the reference symbol.
        return Symbol.createCascadingSymbol(((Node) readField(ownerNodeIndex, transaction)).getSymbol(),
                Symbol.REFERENCE_16);
    }

    @Override
    public int getRowFormatID() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getRowFormatID();
    }

    @Override
    public @NotNull
    Map<String, Object> getPanelData() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getPanelData();
    }

    @Override
    public void setPanelData(final Map<String, Object> panelData) {
        Transaction transaction = Transaction.current();
        ((Node) readField(ownerNodeIndex, transaction)).setPanelData(panelData);
    }

    @Override
    public void addChild(final Node node) {
        // children may only be added while the model is not yet initialized
        if (!ModelRoot.isModelInitialized()) {
            addHierarchyElementChild(getChildCount(), node);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public Node getOwner() {
        Transaction transaction = Transaction.current();
        return (Node) readField(ownerNodeIndex, transaction);
    }

    @Override
    public String getNameAsString() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getNameAsString();
    }

    @Override
    public boolean objectAllowsWriteAccess() {
        Transaction transaction = Transaction.current();
        // LinkNodes can be manipulated by those who are able to manipulate their target
        // and also by those who are allowed to manipulate the link node itself
        return super.objectAllowsWriteAccess() || ((Node) readField(ownerNodeIndex, transaction)).objectAllowsWriteAccess();
    }

    @Override
    protected boolean logChangeEvents() {
        return false;
    }

    @Override
    protected TreeDataNode doCreateTreeDataNode() {
        // The tree data node carries this link's own object ID and URI path together with the
        // owner's identifiable view. The name passes through `getNameData`, so it is the owner's
        // name.
        Transaction transaction = Transaction.current();
        return new LinkTreeDataNode(getTree().getObjectID(),
                this.getObjectID(),
                getNameData(), getClass().getName(),
                IdentifiableUtil.getURIPath(this),
                ((Node) readField(ownerNodeIndex, transaction)).createIdentifiableView());
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).getDPSectionJavaClassNames();
    }

    @Override
    protected AddableChildrenConfig getAddableChildrenConfig() {
        // A link offers no addable child types.
        return AddableChildrenConfig.empty();
    }

    @Override
    protected HierarchyElement newInstance(final CopyContext context) {
        // The copy starts without an owner; `configureNode` later gives it the same owner as this
        // link.
        return new LinkNode();
    }

    @Override
    public boolean isCuttable() {
        // Links that mirror an owner's child (their parent is itself a link) cannot be cut; only a
        // top-level link can.
        return !(getParent() instanceof LinkNode);
    }

    @Override
    protected Optional<List<MediaBlock>> getNotKillableHTMLMessageAsDependent() {
        return Optional.empty();
    }

    @Override
    protected void configureNode(final @NotNull CopyContext context, final @NotNull Node node) {
        ((LinkNode) node).attachOwner(getOwner());
    }

    @Override
    protected boolean doSearch(final SearchContext context) {
        Transaction transaction = Transaction.current();
        return ((Node) readField(ownerNodeIndex, transaction)).doSearch(context);
    }

    @Override
    protected void fillWithKillRejectingReasons(final @NotNull List<MediaBlock> messageBlocks) {
        // The flag is set only by `killAsDependent`. Without it, deleting a mirrored child link is
        // rejected with a message naming its model locale name. A top-level link is never rejected
        // here.
        boolean killingAsDependent = (Boolean) Transaction.current().getContext(this, "killingAsDependentInProgress", false);
        if (!killingAsDependent && getParent() instanceof LinkNode) {
            messageBlocks.add(new ParagraphBlock(new TextContent((Data) UIText.DE("Die Referenz '%1' kann nicht gelöscht werden!"),
                    DisplayDataFormatContextManager.toDisplayString(getModelLocaleName()))));
        }
    }

    /**
     * Sets the per-transaction flag that `fillWithKillRejectingReasons` checks, so this mirrored
     * link can be killed. The `finally` clears the flag even when `kill` fails.
     */
    void killAsDependent(final Set<OptionalStructureChangeHint> optionalHints) {
        Transaction.current().setContext(this, "killingAsDependentInProgress", true);
        try {
            kill(optionalHints);
        } finally {
            Transaction.current().removeContext(this, "killingAsDependentInProgress");
        }
    }

    @Override
    protected void doKill(final Set<OptionalStructureChangeHint> optionalHints) {
        // Unregisters from the owner before the base class removes this node, while the owner
        // field still holds the owner.
        runWithEditingLink(Node::removeLink);
        super.doKill(optionalHints);
    }

    private void addOwnerFinalizer(final LNElement element) {
        // The setter runs when the import finalizer resolves the "ownerOID" attribute written by
        // `fillXMLElement2`, and it attaches the found node as the owner.
        TreesHierarchyXMLSupport.currentFinalizer().addFinalizer(
                new XMLImportIdentifiableSetter<LinkNode, Identifiable>(this, element, "ownerOID") {

                    @Override
                    protected void set(final LinkNode object, final Identifiable identifiable) {
                        object.attachOwner((Node) identifiable);
                    }

                });
    }

    @Override
    protected void fillXMLElement2(final LNElement element) {
        Transaction transaction = Transaction.current();
        // Stores the owner's object ID so that an XML import can restore the reference through
        // `addOwnerFinalizer`.
        element.setAttribute("ownerOID", XMLUtil.toString(((Node) readField(ownerNodeIndex, transaction)).getObjectID()));
    }

    @Override
    void addLink(final LinkNode linkNode) {
        // A link can never be the owner of other links, since `attachOwner` refuses a `LinkNode`
        // owner; both link bookkeeping methods therefore throw.
        throw new UnsupportedOperationException();
    }

    @Override
    void removeLink(final LinkNode linkNode) {
        throw new UnsupportedOperationException();
    }

    void killChildLinkTo(final Node owner) {
        // Kills only the first child link whose owner is identical (`==`) to `owner`, and kills it
        // as a dependent so that the rejection check in `fillWithKillRejectingReasons` does not
        // block it.
        for (int i = 0; i < getChildCount(); i++) {
            LinkNode childLinkNode = (LinkNode) getChild(i);
            if (childLinkNode.getOwner() == owner) {
                childLinkNode.killAsDependent(Collections.emptySet());
                break;
            }
        }
    }

    private void runWithEditingLink(final BiConsumer<Node, LinkNode> function) {
        Transaction transaction = Transaction.current();
        // Does nothing while no owner is set. Otherwise the owner carries the "editingLink" flag
        // for the length of the callback, and the `finally` removes it even if the callback
        // throws.
        if ((Node) readField(ownerNodeIndex, transaction) != null) {
            Transaction.current().setContext((Node) readField(ownerNodeIndex, transaction), "editingLink", true);
            try {
                function.accept((Node) readField(ownerNodeIndex, transaction), this);
            } finally {
                Transaction.current().removeContext((Node) readField(ownerNodeIndex, transaction), "editingLink");
            }
        }
    }

    private void attachOwner(@Nullable Node owner) {
        Transaction transaction = Transaction.current();
        // Links cannot point to links; an owner that is a `LinkNode` throws before any state
        // changes.
        if (owner instanceof LinkNode) {
            throw new IllegalStateException("snh: " + owner.getNameData());
        }
        // The order matters: the old owner is unregistered while the field still holds it, then
        // the field is written, then the new owner is registered. Passing null only unregisters.
        runWithEditingLink(Node::removeLink);
        writeField(owner, ownerNodeIndex, transaction);
        runWithEditingLink(Node::addLink);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indexes 0 to 9 belong to the superclass; index 10 is the owner, the single field added
        // here.
        if (index < 10) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 10) {
            case 0:
                return ownerNode;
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
                ownerNode = (Node) value;
                return;
            default:
                break;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // Ten superclass fields plus the owner.
        return 11;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 10) {
            return super._ln_getFieldName(index);
        }
        switch (index - 10) {
            case 0:
                return "owner";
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

    public LinkNode(final LogConstructorElement element) {
        super(element);
    }

    public LinkNode(final InstanceConstructorElement element) {
        super(element);
    }

    // persistent fields are accessed through the change manager of the transaction
    private Node ownerNode;
    private static int auxIndex = 1;
    private static int ownerNodeIndex = 0;

    private Object readField(int index, Transaction transaction) {
        // The offset of 10 maps the local index 0 (`ownerNodeIndex`) to the persistent field index
        // 10 handled in `_ln_getFieldValue`.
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
