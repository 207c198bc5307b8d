/*
 * Tree node holding one text document, stored as a PersistentMediaDocument at slot 11, after
 * Node's ten slots and TaskableNode's handler. The document follows the node through its whole
 * life. It is read from and written to XML under the name "Document" and exposed to panels under
 * the key "mediaDocument". It is copied with the new node's object ID when the node is copied,
 * searched before the inherited search, and deleted after the node and its handler are killed. A
 * node built from XML may also take its symbol and row format from a priority attribute.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.EditableMediaDocumentHolder;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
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

/**
 * Node with a single text document.
 */
public class TextDocumentNode extends TaskableNode implements Chapter, EditableMediaDocumentHolder,
    DefaultObjectGraphMember {

    /**
     * Copy flag text: when a copy context carries it, skipChildToCopy returns true.
     */
    public static String SKIP_COPY_TEXTDOCUMENTNODE = "skipCopyTextDocumentNode";

    /**
     * Client section class names passed to DPSectionJavaClassNameInfo.create; TaskableNode also
     * hands them to the task view.
     */
    private static String[] dpSectionClassNames = new String[] {
        "com.calnolio.sarah.client.tree.TextDocumentNodeDPSection"
    };

    private PersistentMediaDocument document;
    /**
     * Own field position 0; the helpers add 11, so the document lives at absolute slot 11.
     */
    private static int documentIndex = 0;
    private static int persistentFieldCount = 1;

    /**
     * The implicit super() runs TaskableNode(false), so a new node gets a non-work-package handler
     * before the default symbol and blue row format are set.
     */
    public TextDocumentNode() {
        setSymbol(getDefaultSymbol());
        setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
    }

    public TextDocumentNode(LNElement element) {
        // The super call creates the handler first; initFromElement then writes the document and
        // may overwrite the symbol according to the priority attribute.
        super(legacyUpdateIconID(element, 3100, Symbol.NOTE_16.getIconID()));
        initFromElement(element);
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.TEXT_DOCUMENT;
    }

    @Override
    @NotNull
    public Map<String, Object> getPanelData() {
        Map<String, Object> data = super.getPanelData();

        // This key must match the one setPanelData reads back.
        data.put("mediaDocument", getMediaDocument());

        return data;
    }

    @Override
    public void setPanelData(Map<String, Object> data) {
        super.setPanelData(data);

        // The value under this key must be a MediaDocument or null; any other type makes the cast
        // throw ClassCastException.
        setMediaDocument((MediaDocument) data.get("mediaDocument"));
    }

    public MediaDocument getMediaDocument() {
        // Converts the stored persistent form into a MediaDocument on every call.
        return PersistentMediaDocument.toMediaDocument(
            (PersistentMediaDocument) readPersistentField(documentIndex, Transaction.current()));
    }

    public NameData getName(UITranslationService translationService) {
        // The translation service is ignored; the stored name data is returned as is.
        return getNameData();
    }

    public void setMediaDocument(MediaDocument doc) {
        Transaction transaction = Transaction.current();
        // The stored document, the incoming one and this node's object ID go to updateBy, and its
        // result replaces the field within the same transaction.
        writePersistentField(PersistentMediaDocument.updateBy(
            (PersistentMediaDocument) readPersistentField(documentIndex, transaction), doc, getObjectID()),
            documentIndex, transaction);
    }

    @Override
    protected boolean skipChildToCopy(@NotNull CopyContext context) {
        // Compares with the same text that SKIP_COPY_TEXTDOCUMENTNODE holds; the answer depends
        // only on the context, not on this node.
        return context.containsCopyFlag("skipCopyTextDocumentNode");
    }

    @Override
    @NotNull
    public Data getFacetType() {
        return UIText.DE("Textdokument");
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
    }

    protected Symbol getDefaultSymbol() {
        // Used by the no-argument constructor and by priority 10; subclasses may override it.
        return Symbol.DOCUMENT_16;
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> optionalHints) {
        Transaction transaction = Transaction.current();
        // super.doKill kills the node and then the task handler; the document is deleted last,
        // using the transaction captured before.
        super.doKill(optionalHints);

        PersistentMediaDocument.delete((PersistentMediaDocument) readPersistentField(documentIndex, transaction));
    }

    @Override
    protected AddableChildrenConfig getAddableChildrenConfig() {
        // Only text document and file nodes may be added as children.
        return AddableChildrenConfig.of(NodeIDs.TEXT_DOCUMENT, NodeIDs.FILE);
    }

    @Override
    protected HierarchyElement newInstance(CopyContext context) {
        // Returns a fresh node with the default symbol and blue row format, whatever the context.
        return new TextDocumentNode();
    }

    @Override
    protected void configureNode(@NotNull CopyContext context, @NotNull Node newInstance) {
        Transaction transaction = Transaction.current();
        // The cast throws unless newInstance is a TextDocumentNode.
        TextDocumentNode newNode = (TextDocumentNode) newInstance;

        // copy document
        newNode.writePersistentField(PersistentMediaDocument.createCopy(
            (PersistentMediaDocument) readPersistentField(documentIndex, transaction), newNode.getObjectID()),
            documentIndex, transaction);
    }

    @Override
    protected boolean doSearch(SearchContext context) {
        // Short-circuits, so the inherited search runs only when the document itself has no match.
        return PersistentMediaDocument.search(
            (PersistentMediaDocument) readPersistentField(documentIndex, Transaction.current()), context)
            || super.doSearch(context);
    }

    private void initFromElement(LNElement elem) {
        // The document is built from the element using the names "Document" and "description" and
        // is tied to this node's object ID.
        writePersistentField(PersistentMediaDocument.fromXMLElement(elem, "Document", "description", getObjectID()),
            documentIndex, Transaction.current());

        // Only 0, 10, 20 and 30 are accepted. Any other value throws, after the document has
        // already been written. Elements written by fillXMLElement2 have none: 0.
        byte priority = XMLUtil.getByte(elem, "priority", (byte) 0);
        switch (priority) {
            case 0:
                // no priority: symbol and row format stay unchanged
                break;
            case 10:
                // Priority 10 restores the defaults set by the no-argument constructor.
                setSymbol(getDefaultSymbol());
                setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
                break;
            // Priorities 20 and 30 each replace the symbol, and only 30 switches the row format to
            // red.
            case 20:
                setSymbol(Symbol.INFORMATION_16);
                setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
                break;
            case 30:
                setSymbol(Symbol.WARNING_16);
                setRowFormatID(Resources.FORMAT_CONTENT_RED);
                break;
            default:
                throw new IllegalArgumentException("snh: " + priority);
        }
    }

    @Override
    protected void fillXMLElement2(LNElement elem) {
        // Writes under the name "Document", the same name initFromElement reads.
        PersistentMediaDocument.fillXMLElement(elem,
            (PersistentMediaDocument) readPersistentField(documentIndex, Transaction.current()), "Document");
    }

    @Override
    public Object _ln_getFieldValue(int fieldIndex) {
        // Slots 0 to 10 come from Node and TaskableNode, and 11 is the document. For example,
        // index 11 maps to case 0 and index 12 throws.
        if (fieldIndex < 11) {
            return super._ln_getFieldValue(fieldIndex);
        }
        switch (fieldIndex - 11) {
            case 0:
                return this.document;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        if (fieldIndex < 11) {
            super._ln_setFieldValue(fieldIndex, value);
            return;
        }
        switch (fieldIndex - 11) {
            case 0:
                this.document = (PersistentMediaDocument) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Eleven inherited slots plus the document.
        return 12;
    }

    @Override
    public String _ln_getFieldName(int fieldIndex) {
        if (fieldIndex < 11) {
            return super._ln_getFieldName(fieldIndex);
        }
        switch (fieldIndex - 11) {
            case 0:
                return "document";
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int fieldIndex) {
        if (fieldIndex < 11) {
            return super._ln_isSwappedField(fieldIndex);
        }
        switch (fieldIndex - 11) {
            case 0:
                // The document is held in memory, not in swap storage.
                return false;
            default:
                throw new IllegalStateException("wrong index: " + fieldIndex);
        }
    }

    // persistent field access through the change manager of the transaction
    private Object readPersistentField(int index, Transaction transaction) {
        // For example, documentIndex 0 plus 11 reads slot 11, which _ln_getFieldValue serves as
        // document; this private helper is separate from TaskableNode's, which adds 10.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 11, transaction);
    }

    private void writePersistentField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 11, value, transaction);
    }

    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Framework constructors: they pass the element up and create neither a document nor a handler
     * here.
     */
    public TextDocumentNode(LogConstructorElement element) {
        super(element);
    }

    public TextDocumentNode(InstanceConstructorElement element) {
        super(element);
    }
}
