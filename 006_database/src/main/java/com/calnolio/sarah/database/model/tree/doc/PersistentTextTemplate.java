/*
 * A named text template, persisted as a short-cut string and a media document and kept in a folder
 * through its parent support. It can be created from a name, from XML, as a copy of another
 * template, or by the persistence layer's restore constructors. Its own fields are read and
 * written through readField and writeField, which shift each index past the three inherited fields
 * and go through the current transaction's change manager. setPanelData edits name, short-cut and
 * document and records change events, and createTreeDataNode builds the tree entry around a
 * TextTemplate made from the same fields. doKill deletes the media document before handing over to
 * the superclass doKill.
 */
package com.calnolio.sarah.database.model.tree.doc;

import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.HiddenNameParameter;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The casts of readField results to String or PersistentMediaDocument rely on the index constants
 * matching the switch cases in the _ln_ methods.
 */
@SuppressWarnings("ConstantConditions")
public class PersistentTextTemplate
        extends DefaultIdentifiable
        implements ChangeEventOwner, PersistentTextTemplateElement, MediaDocumentProvider, PanelDataCapable,
                   PanelDataProvider, DefaultObjectGraphMember {

    /**
     * One key shared by all instances, built from the class name.
     */
    private static ClassNotificationKey notificationKey =
            new ClassNotificationKey(PersistentTextTemplate.class.getName());

    /**
     * When loaded from XML, it keeps only ASCII letters, digits and äöüß. It also keys the write
     * permission.
     */
    private String shortCut;
    private PersistentMediaDocument mediaDocument;
    /**
     * Links the template to its PersistentTextTemplateFolder and gives its position there.
     */
    private FolderElementParentSupport<PersistentTextTemplateFolder, PersistentTextTemplateElement> parentSupport;

    /**
     * Records change event 1005 first, then writes an empty media document through the
     * transaction, and calls setName last. The short-cut is not written here.
     */
    public PersistentTextTemplate(@NotNull NameData nameData) {
        super(nameData.getDataType());
        Transaction txn = Transaction.current();

        parentSupport = new FolderElementParentSupport<>();

        ChangeEventService.get().create(this, 1005, new ChangeEventParameter[0]);
        writeField(new PersistentMediaDocument(), MEDIA_DOCUMENT_INDEX, txn);
        setName(nameData);
    }

    public PersistentTextTemplate(@NotNull LNElement element) {
        super(element);

        parentSupport = new FolderElementParentSupport<>();

        readFromXML(element);
    }

    /**
     * The name constructor runs first and writes a fresh empty document. That document is then
     * replaced by a copy of the original's document, made for this template's object ID, and the
     * short-cut string is copied over.
     */
    private PersistentTextTemplate(@NotNull PersistentTextTemplate original) {
        this(original.getNameData());
        Transaction txn = Transaction.current();

        writeField(
                PersistentMediaDocument.createCopy((PersistentMediaDocument) original.readField(MEDIA_DOCUMENT_INDEX,
                                                                                                txn), getObjectID()),
                MEDIA_DOCUMENT_INDEX, txn);
        writeField((String) original.readField(SHORT_CUT_INDEX, txn), SHORT_CUT_INDEX, txn);
    }

    public PersistentTextTemplateFolder getParent() {
        return parentSupport.getParent();
    }

    public void setParent(Folder parent) {
        parentSupport.setParent(parent, (PersistentTextTemplateElement) this);
    }

    /**
     * Position of this template among its folder's elements, as parentSupport tracks it.
     */
    protected int getListIndex() {
        return parentSupport.getListIndex((PersistentTextTemplateElement) this);
    }

    @NotNull
    public PersistentTextTemplate createCopy() {
        return new PersistentTextTemplate(this);
    }

    public InternalNavigationPoint createNavigationPoint()
            throws NavigationException {
        return null;
    }

    @NotNull
    @Override
    public Map<String, Object> getPanelData() {
        Transaction txn = Transaction.current();
        Map<String, Object> result = new HashMap<>();
        result.put("name", getNameData());
        result.put("mediaDocument", ((PersistentMediaDocument) readField(MEDIA_DOCUMENT_INDEX, txn)).createMediaDocument());
        result.put("shortCut", (String) readField(SHORT_CUT_INDEX, txn));
        return result;
    }

    /**
     * Expects the keys that getPanelData produces. Unlike readFromXML, it stores the short-cut
     * without character filtering. It updates the persistent document in place rather than
     * replacing it, and raises event 1007 and a model edit event only after all writes.
     */
    public void setPanelData(Map<String, Object> panelData) {
        Transaction txn = Transaction.current();
        setName((NameData) panelData.get("name"));
        MediaDocument mediaDocument = (MediaDocument) panelData.get("mediaDocument");
        writeField((String) panelData.get("shortCut"), SHORT_CUT_INDEX, txn);
        ((PersistentMediaDocument) readField(MEDIA_DOCUMENT_INDEX, txn)).updateBy(mediaDocument,
                                                                                  getObjectID());
        ChangeEventService.get().create(this, 1007, new ChangeEventParameter[0]);
        scheduleModelEditEvent();
    }

    public boolean setName(NameData nameData, boolean fireChanges) {
        // A NIL name, or one equal to the current name, returns false with no event, so saving an
        // unchanged name logs nothing. Otherwise the event carrying the new name is created before
        // the superclass applies it.
        if (!nameData.isNIL() && !Util.equals(getNameData(), nameData)) {
            ChangeEventService.get()
                              .create(this, 1007, new ChangeEventParameter[]{new NameParameter(nameData)});
            return super.setName(nameData, fireChanges);
        }
        return false;
    }

    @NotNull
    public Symbol getSymbol() {
        return Symbol.STAR_YELLOW_16;
    }

    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    /**
     * Builds the TextTemplate from the short-cut and a fresh media document. If it reports itself
     * disabled, the given symbol is replaced by its disabled form before the superclass builds the
     * node, and the TextTemplate is attached as the default user object.
     */
    public TreeDataNode createTreeDataNode(@NotNull Symbol symbol, int rowFormatID) {
        Transaction txn = Transaction.current();

        TextTemplate textTemplate = TextTemplate.create((String) readField(SHORT_CUT_INDEX, txn),
                                                        ((PersistentMediaDocument) readField(MEDIA_DOCUMENT_INDEX,
                                                                                             txn)).createMediaDocument());
        Symbol treeSymbol = symbol;
        if (textTemplate.isDisabled()) {
            treeSymbol = Symbol.createDisabledSymbol(treeSymbol);
        }

        TreeDataNode treeDataNode = super.createTreeDataNode(treeSymbol, rowFormatID);
        treeDataNode.setUserObject("defaultUserObject", textTemplate);
        treeDataNode.setShowChangeEventProtocolEnabled();
        return treeDataNode;
    }

    public TreeDataNode createIdentifiableView() {
        // Uses this class's symbol and row format, so the view goes through the TextTemplate logic
        // above.
        return createTreeDataNode(getSymbol(), getRowFormatID());
    }

    public final short getChangeEventCategoryID() {
        // Every instance returns 15, and the method is final so subclasses cannot change it.
        return 15;
    }

    public boolean match(@NotNull SearchContext searchContext) {
        // Only the name text is matched; the short-cut and the document content are not searched.
        return searchContext.found(getNameAsString());
    }

    @NotNull
    public List<? extends SearchElement> getChildren() {
        // The template has no search children.
        return Collections.emptyList();
    }

    public MediaDocument getMediaDocument() {
        Transaction txn = Transaction.current();
        // Converts the stored persistent document with the static toMediaDocument helper.
        return PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) readField(MEDIA_DOCUMENT_INDEX, txn));
    }

    @NotNull
    public Set<Permission> getWriteAccessPermissions() {
        // The required permission is built from the current short-cut, so changing the short-cut
        // changes which permission grants write access.
        Transaction txn = Transaction.current();
        return Set.of(SarahPermissions.TextTemplatePermissions.create((String) readField(SHORT_CUT_INDEX, txn),
                                                                      true));
    }

    /**
     * Adds no reasons, so this class adds nothing that blocks a kill.
     */
    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> result) {
    }

    /**
     * Deletes the media document and writes the returned value back. Only then does the change
     * event capture the name as a hidden parameter, and after that the superclass kill runs.
     */
    protected void doKill(Set<OptionalStructureChangeHint> hints) {
        Transaction txn = Transaction.current();
        writeField(PersistentMediaDocument.delete((PersistentMediaDocument) readField(MEDIA_DOCUMENT_INDEX, txn)),
                   MEDIA_DOCUMENT_INDEX, txn);
        ChangeEventService.get().create(this, 1008, new ChangeEventParameter[]{new HiddenNameParameter(getNameData())});
        super.doKill(hints);
    }

    public NotificationKey getNotificationKey() {
        return notificationKey;
    }

    /**
     * For example, the shortCut attribute "re: Brief-1" is stored as "reBrief1"; the filter runs
     * only on a non-empty value. A new media document is then written and filled from the
     * MediaDocument child, using this template's object ID.
     */
    private void readFromXML(@NotNull LNElement xmlElement) {
        Transaction txn = Transaction.current();
        writeField(XMLUtil.getString(xmlElement, "shortCut"), SHORT_CUT_INDEX, txn);
        if (((String) readField(SHORT_CUT_INDEX, txn)).length() > 0) {
            writeField(((String) readField(SHORT_CUT_INDEX, txn)).replaceAll("[^a-zA-Z0-9äöüß]", ""),
                       SHORT_CUT_INDEX, txn);
        }

        writeField(new PersistentMediaDocument(), MEDIA_DOCUMENT_INDEX, txn);
        ((PersistentMediaDocument) readField(MEDIA_DOCUMENT_INDEX, txn)).initByXMLElement(xmlElement.getChild("MediaDocument"), getObjectID());
    }

    /**
     * Writes the superclass attributes, the short-cut and a MediaDocument child, which readFromXML
     * reads back.
     */
    public LNElement getLNXMLElement(String name) {
        Transaction txn = Transaction.current();
        LNElement element = super.getLNXMLElement(name, true);
        element.setAttribute("shortCut", XMLUtil.toString((String) readField(SHORT_CUT_INDEX, txn)));
        PersistentMediaDocument.fillXMLElement(element,
                                               (PersistentMediaDocument) readField(PersistentTextTemplate.MEDIA_DOCUMENT_INDEX,
                                                                                   txn),
                                               "MediaDocument");

        return element;
    }

    /**
     * Own field indexes are relative; readField and writeField add NEXT_FREE_INDEX, so
     * SHORT_CUT_INDEX 0 becomes absolute index 3.
     */
    private static int SHORT_CUT_INDEX = 0;

    private static int MEDIA_DOCUMENT_INDEX = 1;

    /**
     * Relative index of parentSupport. The constructors assign parentSupport directly instead of
     * going through writeField.
     */
    private static int PARENT_SUPPORT_INDEX = 2;

    /**
     * Number of inherited fields: absolute indexes 0 to 2 go to the superclass and 3 to 5 go to
     * this class.
     */
    private static int NEXT_FREE_INDEX = 3;

    /**
     * For example, readField with MEDIA_DOCUMENT_INDEX 1 asks the change manager for absolute
     * index 4, which _ln_getFieldValue maps to mediaDocument.
     */
    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index + NEXT_FREE_INDEX, txn);
    }

    private void writeField(Object newValue, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index + NEXT_FREE_INDEX, newValue, txn);
    }

    /**
     * Swap access is offset by the superclass field count, not by NEXT_FREE_INDEX.
     */
    private Object readSwapField(int index, Transaction txn) {
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object newValue, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) newValue);
    }

    /**
     * Delegates absolute indexes below 3 to the superclass; 3, 4 and 5 map to shortCut,
     * mediaDocument and parentSupport, and higher indexes throw IllegalStateException.
     */
    public Object _ln_getFieldValue(int _ln_index) {
        if (_ln_index < NEXT_FREE_INDEX) {
            return super._ln_getFieldValue(_ln_index);
        }
        switch (_ln_index - NEXT_FREE_INDEX) {
            case 0:
                return shortCut;
            case 1:
                return mediaDocument;
            case 2:
                return parentSupport;
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    /**
     * Assigns the raw field using the same index layout as _ln_getFieldValue.
     */
    public void _ln_setFieldValue(int _ln_index, Object value) {
        if (_ln_index < NEXT_FREE_INDEX) {
            super._ln_setFieldValue(_ln_index, value);
            return;
        }
        switch (_ln_index - NEXT_FREE_INDEX) {
            case 0:
                shortCut = (String) value;
                return;
            case 1:
                mediaDocument = (PersistentMediaDocument) value;
                return;
            case 2:
                parentSupport = (FolderElementParentSupport<PersistentTextTemplateFolder,
                        PersistentTextTemplateElement>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    /**
     * Three inherited fields plus the three declared here.
     */
    public int _ln_getFieldCount() {
        return 6;
    }

    public String _ln_getFieldName(int _ln_index) {
        if (_ln_index < NEXT_FREE_INDEX) {
            return super._ln_getFieldName(_ln_index);
        }
        switch (_ln_index - NEXT_FREE_INDEX) {
            case 0:
                return "shortCut";
            case 1:
                return "mediaDocument";
            case 2:
                return "parentSupport";
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    /**
     * None of the three fields declared here is reported as swapped; lower indexes are answered by
     * the superclass.
     */
    public boolean _ln_isSwappedField(int _ln_index) {
        if (_ln_index < NEXT_FREE_INDEX) {
            return super._ln_isSwappedField(_ln_index);
        }
        switch (_ln_index - NEXT_FREE_INDEX) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    /**
     * Restore constructor for a log element. It only calls the superclass, so parentSupport is not
     * created here.
     */
    public PersistentTextTemplate(final ln.imdb.persistent.LogConstructorElement element) {
        super(element);
    }

    /**
     * Restore constructor for a snapshot element. It likewise leaves the fields declared here
     * unset.
     */
    public PersistentTextTemplate(final ln.imdb.snapshot.api.InstanceConstructorElement element) {
        super(element);
    }
}
