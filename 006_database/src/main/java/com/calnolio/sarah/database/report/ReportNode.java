/*
 * A tree node that holds a ReportConfig, chosen by a report meta info id, and hands panel data,
 * copying, killing, XML writing and section class names on to that config. The config is built by
 * reflection from the meta info's Java class name, either fresh (createConfig$) or from the node's
 * "Config" XML child (loadConfig$ and importConfig$); fresh creation and import both refuse report
 * types whose module the current license lacks. Node logic reaches the config only through
 * config$, which addresses field 11 in the current transaction's change manager, and the _ln_
 * methods expose that same field as index 11 after the inherited ones.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.identifiable.server.model.XMLClassNameConverter;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableNode;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;
import java.util.Set;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_log.Logger;
import ln.base_reflection.ReflectionUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ReportNode extends TaskableNode implements DefaultObjectGraphMember {
  private static String          xmlVersion                                = "1.1";

  private ReportConfig           config;

  private static int              configIndex                               = 0;

  private static int              spareIndex3                               = 0 + 1;


  /**
   * Creates a report node of the given type: the symbol is set first, then the config is created
   * and stored through the current transaction, and an IllegalUserActionException escapes if the
   * license lacks the type's module.
   */
  public ReportNode(int reportMetaInfoID) {
    super();
    Transaction transaction$ = Transaction.current();

    setSymbol(Symbol.REPORT_16);
    config$(createConfig$(reportMetaInfoID, this), configIndex, transaction$);

  }

  public ReportNode(LNElement xmlData) {

     // The element passes through legacyUpdateIcon before the superclass reads it; the config is
     // then built from the "reportMetaInfoID" attribute and "Config" child that fillXMLElement2
     // writes.
     super(legacyUpdateIcon(xmlData, "xmlVersion", "1.1", SwingIcon.Report_16));

    loadFromXML(xmlData);

  }



  
  @Override
  public NodeID getNodeID() {
    return NodeIDs.REPORT;
  }


  @Override
  public @NotNull Map<String, Object> getPanelData() {

    Transaction transaction$ = Transaction.current();

    Map<String, Object> result = super.getPanelData();
    // key_type holds the display name of the report type looked up from the config's meta info id,
    // not the id itself.
    result.put("key_type", ReportMetaInfo.get(((ReportConfig) config$(configIndex, transaction$)).getReportMetaInfoID()).getName());
    result.put("oid", getObjectID());
    result.put("permissionContainer", ((ReportConfig) config$(configIndex, transaction$)).getNodePermissionContainer());
    ((ReportConfig) config$(configIndex, transaction$)).fillPanelData(result);
    return result;
  }

  @Override
  public void setPanelData(Map<String, Object> data) {

    Transaction transaction$ = Transaction.current();

    ((ReportConfig) config$(configIndex, transaction$)).setPanelData(data);
    // The config has already taken its values from the map when the superclass receives the same
    // map.
    super.setPanelData(data);
  }



  public ReportConfig getConfig() {

    Transaction transaction$ = Transaction.current();

    return (ReportConfig) config$(configIndex, transaction$);
  }



  /**
   * The copy starts without a config; configureNode supplies one afterwards.
   */
  @Override
  protected HierarchyElement newInstance(CopyContext copyContext) {
    return new ReportNode();  // must be private/protected constructor
  }

  @Override
  protected void configureNode(@NotNull CopyContext copyContext, @NotNull Node copyParent) {

    Transaction transaction$ = Transaction.current();
    // copyParent is the fresh node from newInstance, so the cast holds; it is given the config
    // returned by createCopy(copy), bound to the copy, rather than this node's instance.
    ReportNode copy = (ReportNode) copyParent;

    copy.config$(((ReportConfig) config$(configIndex, transaction$)).createCopy(copy), configIndex, transaction$);
  }

  @Override
  protected AddableChildrenConfig getAddableChildrenConfig() {
    // Report nodes accept no child nodes.
    return AddableChildrenConfig.empty();
  }



  @Override
  protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {

    Transaction transaction$ = Transaction.current();

    return ((ReportConfig) config$(configIndex, transaction$)).getDPSectionJavaClassNames();
  }



  @Override
  protected void doKill(Set<OptionalStructureChangeHint> optionalReturnHint) {

    Transaction transaction$ = Transaction.current();

    // The superclass is killed before the config.
    super.doKill(optionalReturnHint);
    ((ReportConfig) config$(configIndex, transaction$)).kill();
  }





  @Override
  protected void fillXMLElement2(LNElement xml) {

    Transaction transaction$ = Transaction.current();

    // Writes the type id and a fixed version of "1.1"; loadFromXML reads the id back together with
    // the "Config" child added below.
    xml.setAttribute("reportMetaInfoID", XMLUtil.toString(((ReportConfig) config$(configIndex, transaction$)).getReportMetaInfoID()));
    xml.setAttribute("xmlVersion", XMLUtil.toString("1.1"));

    LNElement configXML = ((ReportConfig) config$(configIndex, transaction$)).getLNXMLElement("Config");
    xml.addChild(configXML);
  }

  private void loadFromXML(LNElement xml) {

    Transaction transaction$ = Transaction.current();

    LNElement configXML = xml.getChild("Config");

    // The chosen config, whether placeholder or imported, is stored as field 11 through the
    // current transaction.
    config$(loadConfig$(XMLUtil.getInteger(xml, "reportMetaInfoID"), configXML), configIndex, transaction$);
  }


  private ReportConfig createConfig$(int reportMetaInfoID, ReportNode reportNode) {
    ReportMetaInfo reportMetaInfo = ReportMetaInfo.get(reportMetaInfoID);
    // Only modules contained in the current license may be used; otherwise creation stops with a
    // user-facing error naming the module's technical name.
    if (!LicenseController.getInstance().getLicense().getLicenseModules().contains(reportMetaInfo.getNecessaryModule())) {
      throw new IllegalUserActionException(UIText.textDE("Das benötigte Modul '%1' ist in der aktuellen Lizenz nicht enthalten!").param("%1", reportMetaInfo.getNecessaryModule().getTechnicalName()).build());
    }
    // The class named by the meta info must take the node as its single constructor argument;
    // unlike importConfig$, the name is used as given, without XMLClassNameConverter.
    ReportConfig config = (ReportConfig) ReflectionUtil.newInstanceForClassName(reportMetaInfo.getJavaClassName(), new Object[]{reportNode});
    return config;
  }


  /**
   * Picks one of three outcomes by id: 104 aborts the restore with IllegalArgumentException, ids
   * flagged by isOldReport become a gray placeholder report with a garbage symbol, and all others
   * are imported through importConfig$.
   */
  private ReportConfig loadConfig$(int reportMetaInfoID, LNElement config) {
    // report meta info id 104 is the Palo report
    if (reportMetaInfoID == 104) {
      throw new IllegalArgumentException("Object #" + getObjectID() + " uses Palo. Palo is not supported anymore. ModelRestore failed!");
    }
    // Old reports keep nothing from their XML: the placeholder is built with only this node, and
    // the replacement is logged to UPDATE.MESSAGES with the name, legacy type name, id and object
    // id.
    if (ReportMetaInfo.isOldReport(reportMetaInfoID)) {
      Logger.info("UPDATE.MESSAGES", UIText.textGlobal("The report '%1' with type '%2' (id=%3) and oid %4 was replaced by a placeholder.").param("%1", getNameData()).param("%2", ReportMetaInfo.getLegacyOldReportName(reportMetaInfoID)).param("%3", reportMetaInfoID).param("%4", getObjectID()).build());
      setSymbol(Symbol.GARBAGE_16);
      setRowFormatID(RowFormat.FORMAT_CONTENT_GRAY.getRowFormatID());
      return (ReportConfig) ReflectionUtil.newInstanceForClassName(XMLClassNameConverter.convertIfConvertable(ReportMetaInfo.Placeholder.getJavaClassName()), new Object[]{this});
    }
    return importConfig$(reportMetaInfoID, config);
  }


  private @NotNull ReportConfig importConfig$(int reportMetaInfoID, LNElement xmlConfig) {
    final ReportMetaInfo reportMetaInfo = ReportMetaInfo.get(reportMetaInfoID);
    // Same license rule as createConfig$, but the message also names the report being imported.
    if (!LicenseController.getInstance().getLicense().getLicenseModules().contains(reportMetaInfo.getNecessaryModule())) {
      throw new IllegalUserActionException(UIText.textDE("Das benötigte Modul '%1' für den Import des Berichtes '%2' ist in der aktuellen Lizenz nicht enthalten!").param("%1", reportMetaInfo.getNecessaryModule().getTechnicalName()).param("%2", getNameData()).build());
    }
    // The class name may be mapped by XMLClassNameConverter first; the class must accept the XML
    // config and the node, in that order.
    return (ReportConfig) ReflectionUtil.newInstanceForClassName(XMLClassNameConverter.convertIfConvertable(reportMetaInfo.getJavaClassName()), new Object[]{xmlConfig, this});
  }


  // 11 inherited fields plus the config field
  @Override
  public int _ln_getFieldCount() {
    // Must stay in step with the offset 11 used by the accessors below and by config$.
    return 12;
  }




  @Override
  public Object _ln_getFieldValue(int index) {


    // Indices 0 to 10 belong to the superclass and 11 maps to config; any larger index, e.g. 12,
    // throws IllegalStateException.
    int offset = 11;
    if (index < offset) {
      return super._ln_getFieldValue(index);
    }
    switch (index - offset) {
      case 0:
            return config;
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  @Override
  public void _ln_setFieldValue(int index, Object value) {

    // Same layout as _ln_getFieldValue; a value for index 11 that is not a ReportConfig fails the
    // cast with ClassCastException.
    int offset = 11;
    if (index < offset) {
      super._ln_setFieldValue(index, value);
      return;
    }
    switch (index - offset) {
      case 0:
          this.config = (ReportConfig) value;
        return;
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  @Override
  public String _ln_getFieldName(int index) {


    int offset = 11;
    if (index < offset) {
      return super._ln_getFieldName(index);
    }
    switch (index - offset) {
      case 0:
        return "config";
    }
    throw new IllegalStateException("wrong index: " + index);
  }


  @Override
  public boolean _ln_isSwappedField(int index) {

    int offset = 11;
    if (index < offset) {
      return super._ln_isSwappedField(index);
    }
    switch (index - offset) {
      case 0:
          // Index 11 is reported as not swapped.
          return false;
    }
    throw new IllegalStateException("wrong index: " + index);
  }



  private Object config$(int index, Transaction transaction$) {
    // Example: configIndex 0 gives field 11, the index the _ln_ accessors map to config; the value
    // comes from the change manager for the given transaction rather than from the field.
    return _ln_getChangeManager(transaction$).getFieldValue(this,index + 11,transaction$);
  }

  private void config$(Object value$, int index, Transaction transaction$) {
    // Writes go through the change manager too, so callers must pass the current transaction.
    _ln_getChangeManager(transaction$).setFieldValue(this,index + 11,value$,transaction$);
  }


  private Object config$swap(int index, Transaction transaction$) {
    return transaction$.readSwapData(this,index + super._ln_getFieldCount());
  }
  private void config$swap(Object value$, int index, Transaction transaction$) {
    transaction$.writeSwapData(this,index + super._ln_getFieldCount(),(Data) value$);
  }


  /**
   * Used by newInstance; leaves config unset until configureNode runs.
   */
  private ReportNode() {
    super();
  }


  /**
   * These constructors only delegate to the superclass; in this class, config is written only
   * through config$ or _ln_setFieldValue.
   */
  public ReportNode(LogConstructorElement logelement) {

    super(logelement);
  }

  public ReportNode(InstanceConstructorElement ice) {
  super(ice);
  }



  private static IllegalUserActionException asIllegalUserAction(IllegalUserActionException illegalUserActionException) {
    return illegalUserActionException;
  }

}
