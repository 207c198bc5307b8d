/*
 * Abstract base for corporate design resources that are backed by a stored file, kept in a single
 * persistent ModelFile field at absolute index 11. Creation, upload, copy, XML restore and kill
 * all set that field through replaceModelFile, which asks the current ModelRoot's model file
 * manager to delete any previous file first. Panel data, download keys, the unique file name and
 * the model file check all read the field through the current transaction. XML export writes a
 * version attribute and a ModelFile child, which the XML constructor reads back.
 */
package com.calnolio.sarah.database.model.corporatedesign.elements;

import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFile;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.corporatedesign.PersistentLogicResource;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.ModelFileOwner;

import java.util.Map;
import java.util.Set;

import jvm.ui_svg.resources.ResourceSwingIcon16;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.StringUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CorporateDesignResource extends AbstractCorporateDesignElement implements PersistentLogicResource, ModelFileOwner, PersistentListenerSubject, DefaultObjectGraphMember
{
  /**
   * Written as the xmlVersion attribute on export and passed to legacyUpdateIcon on import.
   */
  private static String xmlVersionString = "1.1";
  

  protected CorporateDesignResource(Name theName, String originalFileName, @NotNull Symbol rowSymbol) {
    setName((NameData)theName);
    setSymbol(rowSymbol);
    
    // The new file is registered under this resource's object ID and then stored through
    // replaceModelFile.
    ModelFile modelFile = ModelRoot.current().getModelFileManager()
      .createModelFile(originalFileName, getObjectID());
    
    replaceModelFile(modelFile);
  }
  
  protected CorporateDesignResource(LNElement element, ResourceSwingIcon16 icon)
  {
    super(legacyUpdateIcon(element, "xmlVersion", xmlVersionString, icon));
    // This runs after the superclass constructor has consumed the element.
    restoreModelFile(element);
  }
  
  @NotNull
  public Map<String, Object> getPanelData()
  {
    Transaction tx = Transaction.current();
    Map<String, Object> data = super.getPanelData();
    
    // Assumes a model file is set, because a null field here throws NullPointerException.
    data.put("fileoriginalname", ((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).getOriginalName());
    data.put("size", 
      FileUtil.toReadableFilesizeString(((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).getOriginalFileSize(), 1));
    

    return data;
  }
  
  public void uploadFile(String tempPath)
  {
    // The uploaded path goes to createModelFile, and replaceModelFile deletes the previous file
    // before storing the new one.
    ModelFile modelFile = ModelRoot.current().getModelFileManager()
      .createModelFile(tempPath, getObjectID());
    
    replaceModelFile(modelFile);
  }
  
  public String createDownloadKey()
  {
    Transaction tx = Transaction.current();
    return ((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).createDownloadKey();
  }
  
  public void doKill(Set<OptionalStructureChangeHint> killHints)
  {
    super.doKill(killHints);
    
    // Passing null deletes the stored file and leaves the field empty.
    replaceModelFile(null);
  }
  
  public String getUniqueResourceFilename()
  {
    Transaction tx = Transaction.current();
    String resourceFileChecksum = ((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).getChecksum();
    String originalName = ((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).getOriginalName();
    
    // The checksum and original name are joined with '#', then '|' becomes '_', for example
    // checksum abc and name a|b.ttf give abc#a_b.ttf.
    String msg = resourceFileChecksum + "#" + originalName;
    msg = StringUtil.replace(msg, "|", "_");
    return msg;
  }
  
  protected void configureNode(@NotNull CopyContext context, @NotNull Node node)
  {
    Transaction tx = Transaction.current();
    CorporateDesignResource copy = (CorporateDesignResource)node;
    
    // The copy gets its own ModelFile, created from this one under the copy's object ID, rather
    // than sharing this instance.
    ModelFile modelFile = ModelRoot.current().getModelFileManager()
      .createCopy((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx), copy.getObjectID());
    
    copy.replaceModelFile(modelFile);
  }
  
  // Deletes the current model file, if any, before storing the new one
  private void replaceModelFile(@Nullable ModelFile newModelFile) {
    Transaction tx = Transaction.current();
    
    // On the first assignment the field is still null, so no deletion happens.
    if ((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx) != null) {
      ModelRoot.current().getModelFileManager().deleteModelFile((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx));
    }
    // The new value, which may be null, is written through the current transaction before the edit
    // event is scheduled.
    setFieldValueInTxn(newModelFile, MODEL_FILE_INDEX, tx);
    scheduleModelEditEvent();
  }
  
  protected void fillXMLElement2(LNElement element)
  {
    Transaction tx = Transaction.current();
    super.fillXMLElement2(element);
    
    // Written on every export, so an import can compare it with xmlVersionString.
    element.setAttribute("xmlVersion", xmlVersionString);
    
    // With no file set, no ModelFile child is written, and restoreModelFile then leaves the field
    // unset.
    if ((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx) != null) {
      element.addChild(((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).getXMLElement("ModelFile"));
    }
  }
  
  public boolean checkModelFile(ModelFile modelFile)
  {
    Transaction tx = Transaction.current();
    // Only the model file names are compared, and the current field must be non-null.
    if (!((ModelFile)getFieldValueInTxn(MODEL_FILE_INDEX, tx)).getModelFileName().equals(modelFile.getModelFileName()))
    {
      return false;
    }
    
    return true;
  }
  
  private void restoreModelFile(LNElement element)
  {
    LNElement modelFileElement = element.getChild("ModelFile");
    

    // An element without a ModelFile child leaves the field untouched.
    if (modelFileElement != null) {
      ModelFile modelFile = new ModelFile(modelFileElement);
      replaceModelFile(modelFile);
    }
  }
  
 
  /**
   * Persistent field at absolute index 11, reached through MODEL_FILE_INDEX.
   */
  private ModelFile modelFile;
  

  /**
   * Local index passed to getFieldValueInTxn and setFieldValueInTxn, where it becomes 11.
   */
  private static int MODEL_FILE_INDEX = 0;
  
  private static int ONE_VALUE = 1;
  

  /**
   * These constructors neither create nor restore a model file.
   */
  public CorporateDesignResource(LogConstructorElement element) { super(element); }
  

  protected CorporateDesignResource() {}
  
  public CorporateDesignResource(InstanceConstructorElement element)
  {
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
      
      // Index 11 maps to case 0 and returns modelFile, while any index of 12 or more throws.
      switch (index - 11) {
      case 0: 
        return this.modelFile;
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (IllegalStateException x) {
      // This also catches the wrong-index exception thrown just above, and wrapIllegalState
      // returns it unchanged.
      throw wrapIllegalState(x); }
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
        // The stored value must be a ModelFile or null, because the cast fails otherwise.
        this.modelFile = ((ModelFile)data);
        return;
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (IllegalStateException x) {
      throw wrapIllegalState(x); }
  }
  
  public int _ln_getFieldCount()
  {
    // The 11 inherited fields plus modelFile.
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
        return "modelFile";
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (IllegalStateException x) {
      throw wrapIllegalState(x); }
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
        // modelFile is not a swapped field.
        return false;
      }
      
      throw new IllegalStateException("wrong index: " + index);
    }
    catch (IllegalStateException x) {
      throw wrapIllegalState(x);
    }
  }
  

  private Object getFieldValueInTxn(int fieldIdx, Transaction txn)
  {
    // For example MODEL_FILE_INDEX 0 becomes 11, the same index _ln_getFieldValue maps to
    // modelFile.
    return _ln_getChangeManager(txn).getFieldValue(this, fieldIdx + 11, txn);
  }
  


  private void setFieldValueInTxn(Object value, int fieldIdx, Transaction txn)
  {
    _ln_getChangeManager(txn).setFieldValue(this, fieldIdx + 11, value, txn);
  }
  

  private Object readSwapField(int fieldIdx, Transaction txn)
  {
    // The swap slot is offset by the superclass's field count.
    return txn.readSwapData(this, super._ln_getFieldCount() + fieldIdx);
  }
  

  private void writeSwapField(Object value, int fieldIdx, Transaction txn)
  {
    // The value must be a Data instance, because the cast fails otherwise.
    txn.writeSwapData(this, super._ln_getFieldCount() + fieldIdx, (Data)value);
  }
  

  private static IllegalStateException wrapIllegalState(IllegalStateException x)
  {
    return x;
  }
}
