/*
 * A tree node that keeps one URL for a web view, as an extra persistent field after the twelve
 * fields its superclass manages. Reads and writes of the URL go through the transaction's change
 * manager, so they see and record uncommitted changes. The URL moves through the panel data map
 * under "webViewUrl", through the "url" XML attribute, and onto copies. Setting it through the
 * panel or setUrl also creates a change event carrying the URL.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.database.model.changeevent.util.parameter.URLParameter;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A text document node that holds a URL for a web view.
 *
 */
public class UrlNode extends TextDocumentNode implements DefaultObjectGraphMember {


    /**
     * Client-side section class names, handed to DPSectionJavaClassNameInfo by
     * getDPSectionJavaClassNames.
     */
    static private String[] DP_SECTION_CLASS_NAMES = {
            "com.calnolio.sarah.client.tree.UrlNodeDPSection"
    };

    /**
     * Raw backing slot for persistent field 12; the code reads it only through _ln_getFieldValue,
     * and elsewhere through getUrlField.
     */
    private String url;
    /**
     * Relative index of the URL; the accessors add 12 to reach the absolute field index.
     */
    private static int URL_FIELD_INDEX = 0;
    private static int FIELD_INDEX_ONE = 1;

    public UrlNode() {
        // A new node starts with the URL_16 symbol from getDefaultSymbol.
        setSymbol(getDefaultSymbol());
    }


    public UrlNode(LNElement xmlElement) {
        super(xmlElement);
        // The superclass fills the inherited fields first; the URL then comes from the "url"
        // attribute that fillXMLElement2 writes.
        loadUrlFromXML(xmlElement);
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.URL;
    }

    @NotNull
    @Override
    public Map<String, Object> getPanelData() {
        Transaction txn = Transaction.current();
        Map<String, Object> data = super.getPanelData();
        data.put("webViewUrl", (String) getUrlField(URL_FIELD_INDEX, txn));
        return data;
    }

    @Override
    public void setPanelData(Map<String, Object> data) {
        Transaction txn = Transaction.current();
        super.setPanelData(data);
        String webViewUrl = (String) data.get("webViewUrl");
        // Only a real change goes on, so saving an unchanged panel records no event and schedules
        // no edit.
        if (!Util.equals((String) getUrlField(URL_FIELD_INDEX, txn), webViewUrl)) {
            setUrlField(webViewUrl, URL_FIELD_INDEX, txn);
            // The event takes the value just stored, read back through the transaction.
            ChangeEventService.get().create(this, this,1007,new ChangeEventParameter[]{new URLParameter((String) getUrlField(URL_FIELD_INDEX,txn))});
            scheduleModelEditEvent();
        }
    }

    public void setUrl(String url) {
        Transaction txn=Transaction.current();
        // The event is created before the field is written, and unlike setPanelData no model edit
        // event is scheduled.
        ChangeEventService.get().create(this, this,1007,new ChangeEventParameter[]{new URLParameter(url)});
        setUrlField(url, URL_FIELD_INDEX, txn);
    }

    @Override
    protected AddableChildrenConfig getAddableChildrenConfig() {
        // url nodes should be leaves
        return AddableChildrenConfig.empty();
    }

    @Override
    protected HierarchyElement newInstance(CopyContext ctx) {
        // Returns a blank node; configureNode copies the URL onto it afterwards.
        return new UrlNode();
    }

    @Override
    protected void configureNode(@NotNull CopyContext ctx, @NotNull Node copy) {
        Transaction txn = Transaction.current();
        // The URL goes through setUrl, so the copy also gets its own change event.
        super.configureNode(ctx, copy);
        ((UrlNode) copy).setUrl((String) getUrlField(URL_FIELD_INDEX, txn));
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(DP_SECTION_CLASS_NAMES);
    }

    @Override
    protected final Symbol getDefaultSymbol() {
        return Symbol.URL_16;
    }

    @Override
    protected void fillXMLElement2(LNElement xmlElement) {
        Transaction txn = Transaction.current();
        super.fillXMLElement2(xmlElement);
        // A null URL writes no attribute.
        if ((String) getUrlField(URL_FIELD_INDEX, txn) != null) {
            xmlElement.setAttribute("url", XMLUtil.toString((String) getUrlField(URL_FIELD_INDEX, txn)));
        }
    }

    private void loadUrlFromXML(LNElement xmlElement) {
        Transaction txn = Transaction.current();
        setUrlField(XMLUtil.getString(xmlElement, "url"), URL_FIELD_INDEX, txn);
    }


    //region ln_ generated
    public UrlNode(LogConstructorElement source) {
        super(source);
    }

    public UrlNode(InstanceConstructorElement source) {
        super(source);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Fields 0 to 11 belong to the superclass; for example, index 12 maps to case 0 and
        // returns url, while index 13 throws.
        if (index < 12) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 12) {
            case 0: {
                return this.url;
            }
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public void _ln_setFieldValue(int index, Object _ln_newValue) {
        if (index < 12) {
            super._ln_setFieldValue(index, _ln_newValue);
            return ;
        }
        switch (index - 12) {
            case 0: {
                this.url = (String) _ln_newValue;
                return ;
            }
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public int _ln_getFieldCount() {
        // Twelve inherited fields plus the URL.
        return 13;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 12) {
            return super._ln_getFieldName(index);
        }
        switch (index - 12) {
            case 0: {
                return "url";
            }
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 12) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 12) {
            case 0: {
                // The URL is never a swapped field.
                return false;
            }
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    private Object getUrlField(int _ln_index, Transaction _ln_txn) {
        // Reads through the change manager at absolute index 12 instead of the raw field, so the
        // transaction's uncommitted value is returned.
        return _ln_getChangeManager(_ln_txn).getFieldValue(this, _ln_index + 12, _ln_txn);
    }

    private void setUrlField(Object _ln_newValue, int _ln_index, Transaction _ln_txn) {
        _ln_getChangeManager(_ln_txn).setFieldValue(this, _ln_index + 12, _ln_newValue, _ln_txn);
    }

    private Object readSwapUrl(int _ln_index, Transaction _ln_txn) {
        // The swap offset comes from the superclass field count rather than the fixed 12 that
        // getUrlField and setUrlField use.
        return _ln_txn.readSwapData(this, _ln_index + super._ln_getFieldCount());
    }

    private void writeSwapUrl(Object _ln_newValue, int _ln_index, Transaction _ln_txn) {
        _ln_txn.writeSwapData(this, _ln_index + super._ln_getFieldCount(), (Data) _ln_newValue);
    }

    //endregion
}
