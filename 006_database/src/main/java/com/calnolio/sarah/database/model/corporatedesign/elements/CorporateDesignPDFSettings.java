/*
 * Holds the PDF settings element of the corporate design and its list of selected font resources.
 * Panel data reads and replaces that list, and XML export writes one child per font carrying its
 * oid. Import cannot resolve those oids at once, so the XML constructor registers a finalizer that
 * later looks the fonts up and calls replaceSelectedFonts. That call also signals that the fonts
 * reported by fillKillingVetos have changed. The element cannot be cut, copied or customized, its
 * copy hooks throw, and the index-based accessors expose selectedFonts as persistent field 11,
 * after the 11 inherited ones.
 */
package com.calnolio.sarah.database.model.corporatedesign.elements;

import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.misc.SarahServerUtil;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TreesHierarchyXMLSupport;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.shared.corporatedesign.CorporateDesignLogicResourcePDFSettingsTreeDataNode;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class CorporateDesignPDFSettings
  extends AbstractCorporateDesignElement
  implements KillingVetoer, DefaultObjectGraphMember {
  /**
   * Class names handed to DPSectionJavaClassNameInfo.create in getDPSectionJavaClassNames.
   */
  private static String[] dpSectionClassNames = { "com.calnolio.sarah.client.corporatedesign.general.CorporateDesignPDFSettingsDPSection" };
  
  public CorporateDesignPDFSettings(LNElement element)
  {
    super(element);
    // The list must exist before the finalizer runs, because replaceSelectedFonts clears and
    // refills it rather than creating it.
    this.selectedFonts = new PersistentArrayList();
    
    // The selection is left empty here; the font references in the element are resolved only when
    // the import's finalizers run.
    scheduleFontRestore(element);
  }
  
  public NodeID getNodeID() { return NodeIDs.CORPORATE_DESIGN_PDF_SETTINGS; }
  
  public void setPanelData(Map<String, Object> panelData)
  {
    super.setPanelData(panelData);
    
    // The whole selection is replaced by the panel's list, not merged with it, and
    // replaceSelectedFonts fires the vetoer change before the edit event is scheduled.
    replaceSelectedFonts((List)panelData.get("selectedFonts"));
    scheduleModelEditEvent();
  }
  
  @NotNull
  public Map<String, Object> getPanelData()
  {
    Map<String, Object> data = super.getPanelData();
    data.put("selectedFonts", SarahServerUtil.convertToIdentifiableViewArrayList(this.selectedFonts));
    // Derived only for the panel, for example two selected fonts give true and none give false;
    // setPanelData never reads this key back.
    boolean useOwnFonts = this.selectedFonts.isEmpty() == false;
    data.put("useOwnFonts", Boolean.valueOf(useOwnFonts));
    return data;
  }
  
  public String getNameAsString()
  {
    return DisplayDataFormatContextManager.toDisplayString(getNameData());
  }
  
  @NotNull
  public NameData getNameData()
  {
    return (NameData)UIName.DE("PDF-Dokumente");
  }
  
  public void fillKillingVetos(KillingVetoableSet set)
  {
    // Every selected font joins the set, so this set changes whenever replaceSelectedFonts runs.
    set.addAll(this.selectedFonts);
  }
  
  @NotNull
  public Symbol getSymbol()
  {
    return Symbol.CORPORATEDESIGN_PDFSETTINGS_16;
  }
  
  public final int getRowFormatID()
  {
    return Resources.FORMAT_CONTENT_BLUE;
  }
  
  /**
   * This and the next two answers match configureNode and newInstance, which both throw for a
   * copy.
   */
  public boolean isCuttable()
  {
    return false;
  }
  
  public boolean isCustomizable()
  {
    return false;
  }
  
  public boolean isCopyable()
  {
    return false;
  }
  
  protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> blocks)
  {
    // The fixed German message is paired with the element's model locale name formatted for
    // display.
    blocks.add(new ParagraphBlock(
      new TextContent((Data)UIText.DE("Das Element vom Typ 'PDF-Dokumente' kann nicht gelöscht werden!"), 
      DisplayDataFormatContextManager.toDisplayString(getModelLocaleName()))));
  }
  
  protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
  {
    return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
  }
  
  protected void configureNode(@NotNull CopyContext context, @NotNull Node node)
  {
    throw new UnsupportedOperationException("copy not supported");
  }
  
  protected HierarchyElement newInstance(CopyContext context)
  {
    throw new UnsupportedOperationException("copy not supported");
  }
  
  protected TreeDataNode doCreateTreeDataNode()
  {
    // The tree node carries the object IDs of the selected fonts, taken in list order from
    // getResourceObjectIDs.
    return new CorporateDesignLogicResourcePDFSettingsTreeDataNode(
      getObjectID(), 
      getResourceObjectIDs(), 
      getNameData(), 
      getClass().getName(), 
      IdentifiableUtil.getURIPath(this));
  }
  
  private List<Long> getResourceObjectIDs() {
    List<Long> ret = new ArrayList();
    for (CorporateDesignResource temp : this.selectedFonts) {
      ret.add(Long.valueOf(temp.getObjectID()));
    }
    return ret;
  }
  
  private void replaceSelectedFonts(List<CorporateDesignResource> newFonts) {
    // Clearing first makes the new list the complete selection, and an empty newFonts list leaves
    // no fonts selected.
    this.selectedFonts.clear();
    this.selectedFonts.addAll(newFonts);
    
    // Tells listeners that the fonts returned by fillKillingVetos may now differ.
    fireVetoerModified();
  }
  
  protected void fillXMLElement2(LNElement element)
  {
    super.fillXMLElement2(element);
    
    // The element gets one child per font, in list order, for example two fonts give two
    // CorporateDesignSelectedFonts children whose oid attributes hold their object IDs.
    for (CorporateDesignResource font : this.selectedFonts)
    {
      LNElement fontElement = new LNElement("CorporateDesignSelectedFonts");
      fontElement.setAttribute("oid", XMLUtil.toString(font.getObjectID()));
      element.addChild(fontElement);
    }
  }
  
  /**
   * Resolves the selected fonts referenced by oid once the XML import has restored all objects.
   */
  private static class MyFinalizer
    implements XMLImportFinalizer.Finalizer
  {
    /**
     * Only the object ID is kept, and the instance is looked up again when execute runs.
     */
    private final long ownerOid;
    private final List<LNElement> fontElements;
    
    private MyFinalizer(long ownerOid, List<LNElement> fontElements)
    {
      this.ownerOid = ownerOid;
      this.fontElements = fontElements;
    }
    
    public void execute()
    {
      List<CorporateDesignResource> fonts = new ArrayList();
      
      for (LNElement elem : this.fontElements) {
        // Each child's oid attribute is resolved to a restored object through XMLRestoreContext
        // and cast to a font resource.
        fonts.add((CorporateDesignResource)XMLRestoreContext.getIdentifiableThrowRuntimeException(elem, "oid"));
      }
      CorporateDesignPDFSettings toFill = (CorporateDesignPDFSettings)XMLRestoreContext.getIdentifiableThrowRuntimeException(this.ownerOid);
      toFill.replaceSelectedFonts(fonts);
      
      // Clearing is harmless here because addAll in replaceSelectedFonts has already copied the
      // entries into the persistent list.
      fonts.clear();
    }
  }
  
  private void scheduleFontRestore(LNElement element)
  {
    // The child elements are collected now and handed to the finalizer of the import that is
    // currently running.
    TreesHierarchyXMLSupport.currentFinalizer()
      .addFinalizer(new MyFinalizer(getObjectID(), 
      element.getChildren("CorporateDesignSelectedFonts")));
  }
  
  /**
   * Persistent field at absolute index 11.
   */
  private PersistentList<CorporateDesignResource> selectedFonts;
  
  private static int ZERO_VALUE = 0;
  
  private static int ONE_VALUE = 1;
  
  /**
   * This constructor and the next one neither create selectedFonts nor schedule a font restore.
   */
  public CorporateDesignPDFSettings(LogConstructorElement element) { super(element); }
  
  public CorporateDesignPDFSettings(InstanceConstructorElement element) {
    super(element);
  }
  
  // Indices below 11 belong to the inherited persistent fields
  public Object _ln_getFieldValue(int index)
  {
    try
    {
      if (index < 11) {
        return super._ln_getFieldValue(index);
      }
      
      // Only index 11 belongs to this class and maps to case 0, so index 11 returns selectedFonts
      // and any index of 12 or more throws.
      switch (index - 11) {
      case 0: 
        return this.selectedFonts;
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (UnsupportedOperationException x) {
      // wrapUnsupported returns its argument, so the original exception is rethrown.
      throw wrapUnsupported(x);
    }
  }
  
  public void _ln_setFieldValue(int index, Object data)
  {
    try
    {
      if (index < 11) {
        super._ln_setFieldValue(index, data);
        return;
      }
      
      switch (index - 11) {
      case 0: 
        // The stored value must be a PersistentList, because the cast fails otherwise.
        this.selectedFonts = ((PersistentList)data);
        return;
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (UnsupportedOperationException x) {
      throw wrapUnsupported(x);
    }
  }
  
  public int _ln_getFieldCount()
  {
    // The 11 inherited fields plus selectedFonts.
    return 12;
  }
  
  public String _ln_getFieldName(int index)
  {
    try
    {
      if (index < 11) {
        return super._ln_getFieldName(index);
      }
      
      switch (index - 11) {
      case 0: 
        return "selectedFonts";
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (UnsupportedOperationException x) {
      throw wrapUnsupported(x);
    }
  }
  
  public boolean _ln_isSwappedField(int index)
  {
    try
    {
      if (index < 11) {
        return super._ln_isSwappedField(index);
      }
      
      switch (index - 11) {
      case 0: 
        // selectedFonts is not a swapped field.
        return false;
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (UnsupportedOperationException x) {
      throw wrapUnsupported(x);
    }
  }
  
  private Object getFieldValueInTxn(int fieldIdx, Transaction txn)
  {
    // Local indices are offset by 11, so local 0 becomes absolute field 11, read through the
    // transaction's change manager.
    return _ln_getChangeManager(txn).getFieldValue(this, fieldIdx + 11, txn);
  }
  
  private void setFieldValueInTxn(Object value, int fieldIdx, Transaction txn)
  {
    _ln_getChangeManager(txn).setFieldValue(this, fieldIdx + 11, value, txn);
  }
  
  private Object readSwapField(int fieldIdx, Transaction txn)
  {
    // The swap slot is offset by the superclass's field count rather than by a fixed 11.
    return txn.readSwapData(this, super._ln_getFieldCount() + fieldIdx);
  }
  
  private void writeSwapField(Object value, int fieldIdx, Transaction txn)
  {
    // The value must be a Data instance, because the cast fails otherwise.
    txn.writeSwapData(this, super._ln_getFieldCount() + fieldIdx, (Data)value);
  }
  
  private static UnsupportedOperationException wrapUnsupported(UnsupportedOperationException x)
  {
    return x;
  }
}
