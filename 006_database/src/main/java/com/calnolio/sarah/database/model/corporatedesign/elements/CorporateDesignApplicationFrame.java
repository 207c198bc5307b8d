/*
 * Holds the logo settings of the application window and moves them between the XML import and
 * export, the edit panel's data map and the object database's numbered fields. When the frame is
 * built from XML, the four flags are read at once. The three logos are only resolved in a
 * finalizer that runs after the import, and they are looked up by object ID. The panel receives
 * each logo as an identifiable view but hands back the resource itself. The frame cannot be cut,
 * copied or deleted. Its fields are numbered from 11 upward, after the inherited ones, in the
 * order showLogoPanel, the three enabled flags, then the left, center and right logo.
 */
package com.calnolio.sarah.database.model.corporatedesign.elements;

import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TreesHierarchyXMLSupport;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.shared.corporatedesign.CorporateDesignLogicResourceApplicationTreeDataNode;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The logos shown in the application window: whether the logo panel is shown, and for the left,
 * center and right position whether it shows a logo and which image resource.
 */
public class CorporateDesignApplicationFrame extends AbstractCorporateDesignElement implements DefaultObjectGraphMember {

    /**
     * Passed to DPSectionJavaClassNameInfo.create as the detail-panel section for this element.
     */
    private static final String[] DP_SECTION_CLASS_NAMES = {"com.calnolio.sarah.client.corporatedesign.general.CorporateDesignApplicationFrameDPSection"};

    /**
     * The index order must match the logos array in fillXMLElement2. Each entry plus "LogoOID"
     * gives the attribute name that scheduleLogoRestore reads, for example "left" gives
     * "leftLogoOID".
     */
    private static final String[] POSITIONS = {"left", "center", "right"};

    /**
     * Fields after the 11 inherited ones.
     */
    private static final int FIELD_OFFSET = 11;

    /**
     * Backing fields, mapped by _ln_getFieldValue and _ln_setFieldValue to field indices 11 to 17.
     */
    private boolean showLogoPanel;
    private boolean leftLogoIsEnabled;
    private boolean centerLogoIsEnabled;
    private boolean rightLogoIsEnabled;
    @Nullable
    private CorporateDesignResource leftLogo;
    @Nullable
    private CorporateDesignResource centerLogo;
    @Nullable
    private CorporateDesignResource rightLogo;

    /**
     * A missing flag attribute reads as false. The logo fields stay null until the scheduled
     * finalizer runs.
     */
    public CorporateDesignApplicationFrame(LNElement element) {
        super(element);
        showLogoPanel = XMLUtil.getBoolean(element, "showLogoPanel", false);
        leftLogoIsEnabled = XMLUtil.getBoolean(element, "leftLogoIsEnabled", false);
        centerLogoIsEnabled = XMLUtil.getBoolean(element, "centerLogoIsEnabled", false);
        rightLogoIsEnabled = XMLUtil.getBoolean(element, "rightLogoIsEnabled", false);
        // This runs after super(element), so getObjectID in scheduleLogoRestore reads the ID that
        // the inherited constructor left.
        scheduleLogoRestore(element);
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.CORPORATE_DESIGN_APPLICATION_FRAME;
    }

    @NotNull
    @Override
    public NameData getNameData() {
        return (NameData) UIName.DE("Anwendungsfenster");
    }

    @Override
    public String getNameAsString() {
        return DisplayDataFormatContextManager.toDisplayString(getNameData());
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.VIEW_DETAIL_LEFT_16;
    }

    @NotNull
    @Override
    public Map<String, Object> getPanelData() {
        // The map from the superclass already holds the inherited values. Only this element's keys
        // are added here.
        Map<String, Object> data = super.getPanelData();
        data.put("showLogoPanel", showLogoPanel);
        data.put("leftLogoIsEnabled", leftLogoIsEnabled);
        data.put("centerLogoIsEnabled", centerLogoIsEnabled);
        data.put("rightLogoIsEnabled", rightLogoIsEnabled);
        // An unset logo is sent as null, not as an empty view.
        data.put("leftLogo", leftLogo == null ? null : leftLogo.createIdentifiableView());
        data.put("centerLogo", centerLogo == null ? null : centerLogo.createIdentifiableView());
        data.put("rightLogo", rightLogo == null ? null : rightLogo.createIdentifiableView());
        return data;
    }

    /**
     * The logos arrive as the resources themselves; a missing key keeps its value.
     */
    @Override
    public void setPanelData(Map<String, Object> data) {
        super.setPanelData(data);
        // A missing key, or a value that is not a Boolean, keeps the current flag. For example,
        // {"showLogoPanel": null} leaves showLogoPanel unchanged.
        showLogoPanel = flag(data, "showLogoPanel", showLogoPanel);
        leftLogoIsEnabled = flag(data, "leftLogoIsEnabled", leftLogoIsEnabled);
        centerLogoIsEnabled = flag(data, "centerLogoIsEnabled", centerLogoIsEnabled);
        rightLogoIsEnabled = flag(data, "rightLogoIsEnabled", rightLogoIsEnabled);
        // Unlike the flags, a present key whose value is null clears the logo.
        if (data.containsKey("leftLogo")) {
            leftLogo = (CorporateDesignResource) data.get("leftLogo");
        }
        if (data.containsKey("centerLogo")) {
            centerLogo = (CorporateDesignResource) data.get("centerLogo");
        }
        if (data.containsKey("rightLogo")) {
            rightLogo = (CorporateDesignResource) data.get("rightLogo");
        }
        // This is scheduled once, after all keys are applied, even if the map changed nothing.
        scheduleModelEditEvent();
    }

    /**
     * Returns the Boolean stored under the key, otherwise the current value.
     */
    private static boolean flag(Map<String, Object> data, String key, boolean current) {
        Object value = data.get(key);
        return value instanceof Boolean ? (Boolean) value : current;
    }

    @Override
    public boolean isCuttable() {
        // Cutting and copying are refused. This matches configureNode and newInstance, which throw
        // for any copy.
        return false;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> blocks) {
        // The only reason given: the German message says that an element of this type cannot be
        // deleted.
        blocks.add(new ParagraphBlock(new TextContent((Data) UIText.DE("Das Element vom Typ 'Anwendungsfenster' kann nicht gelöscht werden!"))));
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(DP_SECTION_CLASS_NAMES);
    }

    @Override
    protected void configureNode(@NotNull CopyContext context, @NotNull Node node) {
        throw new UnsupportedOperationException("copy not supported");
    }

    @Override
    protected HierarchyElement newInstance(CopyContext context) {
        throw new UnsupportedOperationException("copy not supported");
    }

    @Override
    protected TreeDataNode doCreateTreeDataNode() {
        // Each missing logo is passed as -1 through oidOf. A frame with only a center logo sends
        // -1, its ID and -1.
        return new CorporateDesignLogicResourceApplicationTreeDataNode(getObjectID(), oidOf(leftLogo), oidOf(centerLogo),
                oidOf(rightLogo), getNameData(), getClass().getName(), IdentifiableUtil.getURIPath(this));
    }

    private static long oidOf(@Nullable CorporateDesignResource resource) {
        return resource == null ? -1L : resource.getObjectID();
    }

    @Override
    protected void fillXMLElement2(LNElement element) {
        super.fillXMLElement2(element);
        // The flags are always written, so a re-import never falls back to the false defaults.
        element.setAttribute("showLogoPanel", XMLUtil.toString(showLogoPanel));
        element.setAttribute("leftLogoIsEnabled", XMLUtil.toString(leftLogoIsEnabled));
        element.setAttribute("centerLogoIsEnabled", XMLUtil.toString(centerLogoIsEnabled));
        element.setAttribute("rightLogoIsEnabled", XMLUtil.toString(rightLogoIsEnabled));
        // An unset logo writes no attribute. On import, logo() then finds no attribute and
        // restores null.
        CorporateDesignResource[] logos = {leftLogo, centerLogo, rightLogo};
        for (int i = 0; i < POSITIONS.length; i++) {
            if (logos[i] != null) {
                element.setAttribute(POSITIONS[i] + "LogoOID", XMLUtil.toString(logos[i].getObjectID()));
            }
        }
    }

    /**
     * The logos are resolved when the import has restored all objects, as they may come later.
     */
    private void scheduleLogoRestore(LNElement element) {
        // Only the ID is captured. The finalizer looks the frame up again by this ID in
        // XMLRestoreContext and assigns the logos on that instance.
        long ownerOid = getObjectID();
        TreesHierarchyXMLSupport.currentFinalizer().addFinalizer(() -> {
            CorporateDesignApplicationFrame frame = (CorporateDesignApplicationFrame) XMLRestoreContext.getIdentifiableThrowRuntimeException(ownerOid);
            frame.leftLogo = logo(element, "leftLogoOID");
            frame.centerLogo = logo(element, "centerLogoOID");
            frame.rightLogo = logo(element, "rightLogoOID");
        });
    }

    @Nullable
    private static CorporateDesignResource logo(LNElement element, String attribute) {
        // A missing attribute yields null. Otherwise the attribute's object ID is looked up in
        // XMLRestoreContext and cast to a resource.
        return XMLUtil.containsAttribute(element, attribute)
                ? (CorporateDesignResource) XMLRestoreContext.getIdentifiableThrowRuntimeException(element, attribute)
                : null;
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices below 11 go to the superclass. For example, index 11 maps to case 0
        // (showLogoPanel) and index 17 to case 6 (rightLogo).
        if (index < FIELD_OFFSET) {
            return super._ln_getFieldValue(index);
        }
        // The case order must match _ln_setFieldValue and the name list in _ln_getFieldName.
        switch (index - FIELD_OFFSET) {
            case 0:
                return showLogoPanel;
            case 1:
                return leftLogoIsEnabled;
            case 2:
                return centerLogoIsEnabled;
            case 3:
                return rightLogoIsEnabled;
            case 4:
                return leftLogo;
            case 5:
                return centerLogo;
            case 6:
                return rightLogo;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        // This is the same index layout as _ln_getFieldValue. A Boolean field is unboxed, so a
        // null value for cases 0 to 3 throws a NullPointerException.
        if (index < FIELD_OFFSET) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - FIELD_OFFSET) {
            case 0:
                showLogoPanel = (Boolean) value;
                return;
            case 1:
                leftLogoIsEnabled = (Boolean) value;
                return;
            case 2:
                centerLogoIsEnabled = (Boolean) value;
                return;
            case 3:
                rightLogoIsEnabled = (Boolean) value;
                return;
            case 4:
                leftLogo = (CorporateDesignResource) value;
                return;
            case 5:
                centerLogo = (CorporateDesignResource) value;
                return;
            case 6:
                rightLogo = (CorporateDesignResource) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // 11 inherited fields plus the 7 own ones.
        return FIELD_OFFSET + 7;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < FIELD_OFFSET) {
            return super._ln_getFieldName(index);
        }
        // The names are given in field order, starting at offset 11. For example, index 15 maps to
        // "leftLogo".
        return PersistentFields.name(index, FIELD_OFFSET,
                "showLogoPanel", "leftLogoIsEnabled", "centerLogoIsEnabled", "rightLogoIsEnabled",
                "leftLogo", "centerLogo", "rightLogo");
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < FIELD_OFFSET) {
            return super._ln_isSwappedField(index);
        }
        // The own fields are judged by PersistentFields.notSwapped, with 18 as the total field
        // count.
        return PersistentFields.notSwapped(index, FIELD_OFFSET + 7);
    }

    /**
     * Persistence constructors hand everything to the superclass. Unlike the XML constructor, they
     * read no flags and schedule no logo restore.
     */
    public CorporateDesignApplicationFrame(LogConstructorElement element) {
        super(element);
    }

    public CorporateDesignApplicationFrame(InstanceConstructorElement element) {
        super(element);
    }
}
