/*
 * Holds the persisted settings for delayed execution: an enable flag, an option for when no user
 * is logged in, automatic cancelling of dialogs, and a maximum dialog transaction time in seconds.
 * Values are stored through the transaction's change manager under five field indices placed after
 * the superclass's three. An editing panel reads them through getPanelData and writes them through
 * setPanelData, which validates, checks permissions, stores the values and then notifies the
 * owning DelayedExecutionManager and the notification handler. initByXMLElement and getLNElement
 * read and write the same four settings as XML attributes.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.Persistent;
import ln.imdb.locking.Lockable;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the persistent configuration of the delayed execution options.
 */
@Persistent
public class DelayedExecutionConfiguration 
      extends DefaultIdentifiable 
      implements PanelDataProvider, PanelDataCapable, Lockable, DefaultObjectGraphMember {

  /**
   * Default maximum transaction time in seconds for dialogs.
   */
  private static int defaultMaxSecondsTransactionTime = 30;

  // Indices of the persistent fields, relative to the fields of the superclass
  private static int delayedExecutionManagerIndex = 0;
  /**
   * These indices are relative; readField and writeField add 3 to skip the superclass fields, so
   * delayedExecutionEnabled ends up at absolute index 4.
   */
  private static int delayedExecutionEnabledIndex = 1;
  private static int noUserLoggedInOptionEnabledIndex = 2;
  private static int dialogAutoAbortOptionEnabledIndex = 3;
  private static int maxSecondsTransactionTimeDialogIndex = 4;
  /**
   * Five own fields plus three superclass fields give the total of 8 returned by
   * _ln_getFieldCount.
   */
  private static int ownFieldCount = 5;

  /**
   * Constructs a new delayed execution configuration.
   */
  DelayedExecutionConfiguration(long uid, DelayedExecutionManager delayedExecutionManager) {
    super(uid);
    Transaction txn = Transaction.current();
    // A new configuration starts with all three options off and the dialog limit at the default of
    // 30 seconds.
    writeField(false, delayedExecutionEnabledIndex, txn);
    writeField(false, noUserLoggedInOptionEnabledIndex, txn);
    writeField(false, dialogAutoAbortOptionEnabledIndex, txn);
    writeField(defaultMaxSecondsTransactionTime, maxSecondsTransactionTimeDialogIndex, txn);
    
    // The manager reference is stored so notifyConfigurationChanged can read it back later.
    writeField(delayedExecutionManager, delayedExecutionManagerIndex, txn);
  }

  @Override
  public @NotNull NameData getNameData() {
    // The display name is a fixed German label and does not depend on any stored value.
    return (NameData) UIName.DE("L\u00e4nger dauernde Aktionen");
  }

  // Fill the data model with the panel data
  public void fillDataModel(MapDataModel<String, Object> dataModel) {
    // Copies every panel entry, including the derived jobActivated flag, into the caller's model.
    Map<String, Object> panelData = getPanelData();
    dataModel.putAll(panelData);
  }
  
  /**
   * The XML attribute names.
   */
  private static String executionOptionKey = "executionOption";
  private static String userOptionEnabledKey = "userOptionEnabled";
  private static String dialogAutoCancelEnabledKey = "dialogAutoCancelEnabled";
  private static String maxSecondsTransactionTimeDialogKey = "maxSecondsTransactionTimeDialog";
  
  
  @Override
  public @NotNull Map<String, Object> getPanelData() {
    Transaction txn = Transaction.current();
    Map<String, Object> panelData = new HashMap<String, Object>();
    
    // delayed execution
    boolean delayedExecutionEnabled = (Boolean) readField(delayedExecutionEnabledIndex, txn);
    // The panel keys differ from the field names, and setPanelData and isValidPanelData expect
    // these same keys back.
    panelData.put("delayedExecutionEnabled", delayedExecutionEnabled);

    // userOptionEnabled
    boolean noUserLoggedInOptionEnabled = (Boolean) readField(noUserLoggedInOptionEnabledIndex, txn);
    panelData.put("noUsersLoggedInOptionEnabled", noUserLoggedInOptionEnabled);

    // dialogAutoAbortOptionEnabled
    boolean dialogAutoAbortOptionEnabled = (Boolean) readField(dialogAutoAbortOptionEnabledIndex, txn);
    panelData.put("dialogAutomaticCancelOptionEnabled", dialogAutoAbortOptionEnabled);

    // maxSecondsTransactionTimeDialog
    int maxSecondsTransactionTimeDialog = (Integer) readField(maxSecondsTransactionTimeDialogIndex, txn);
    
    // The stored int is wrapped in a NaturalFormattedNumber for the panel; setPanelData unwraps it
    // with intValue.
    NaturalFormattedNumber maxSecondsTransactionTimeDialogNumber = 
        new NaturalFormattedNumber(maxSecondsTransactionTimeDialog, false);
    
    panelData.put("dialogMaxTransactionTime", maxSecondsTransactionTimeDialogNumber);
    
    // jobActivated tells whether delayed execution configs are registered for this model
    ModelKey modelKey = Transaction.current().getIMDB().getModuleKey().getModelKey();
    // jobActivated is not stored on this object; it is true only when the job system has at least
    // one delayed execution configuration for the current model key.
    boolean jobActivated = !JobSystemControl.getInstance().getDelayedExecutionConfigs(modelKey).isEmpty();
    panelData.put("jobActivated", jobActivated);

    return panelData;
  }

  public void setPanelData(@NotNull Map<String, Object> panelData) {
    // Missing boolean keys fail when the null value is unboxed, which throws NullPointerException.
    Transaction txn = Transaction.current();
    
    // Check params
    if (!isValidPanelData(panelData)) {
      // Validation and the permission check both run before any field is written, so a rejected
      // call leaves the stored values unchanged.
      throw new IllegalArgumentException("Invalid delayed execution configuration");
    }
    
    if (!SecurityManager.current().canEditUserAndUserGroupsWorkspace()){
      throw new IllegalArgumentException("The user has no permission to edit delayed "
          + "execution configuration");
    } 
    
    // Write data to model
    applyPanelData(panelData);
    
    // The dialog limit is reset to the default of 30 unless auto-cancel is on. For example, with
    // auto-cancel off and 45 in the panel, 30 is stored; with it on, 45 is stored.
    int maxSecondsTransactionTimeDialog = defaultMaxSecondsTransactionTime;
    
    // Reads the flag that applyPanelData just wrote, so it must run after that call.
    boolean dialogAutoAbortOptionEnabled = (Boolean) readField(dialogAutoAbortOptionEnabledIndex, txn);
    if (dialogAutoAbortOptionEnabled){
      NaturalFormattedNumber dialogTime = (NaturalFormattedNumber)
          panelData.get("dialogMaxTransactionTime");

      maxSecondsTransactionTimeDialog = (Integer) dialogTime.intValue();
    }
    writeField(maxSecondsTransactionTimeDialog, maxSecondsTransactionTimeDialogIndex, txn);

    // Runs after every field has been written, so listeners see the complete new configuration.
    notifyConfigurationChanged();
  }
  
  private void notifyConfigurationChanged() {
    Transaction txn = Transaction.current();
    // The order is: schedule the model edit event, tell the manager that scheduled tasks changed,
    // then schedule a DelayedExecutionModelEvent for this configuration.
    scheduleModelEditEvent();
    DelayedExecutionManager delayedExecutionManager =
        (DelayedExecutionManager) readField(delayedExecutionManagerIndex, txn);
    delayedExecutionManager.notifyScheduledTasksChanged();
    DelayedExecutionModelEvent modelEvent = new DelayedExecutionModelEvent(this);
    NotificationHandler.current().schedule(modelEvent);
  }

  public @Nullable Set<Permission> getWriteAccessPermissions() {
    // Always throws; write access is decided by objectAllowsWriteAccess instead.
    throw new ShouldNeverHappenException("Should not be reached!");
  }

  @Override
  public boolean objectAllowsWriteAccess() {
    return SecurityManager.current().canObserveUserAndUserGroupsWorkspace();
  }

  private boolean isValidPanelData(@NotNull Map<String, Object> panelData) {
    // The dialog time is only checked when auto-cancel is on. For example, 0 is then rejected
    // because it is below 1, but any value, even 0, passes when the option is off.
    boolean dialogAutomaticCancelOptionEnabled = 
        (boolean) panelData.get("dialogAutomaticCancelOptionEnabled");
    
    if (dialogAutomaticCancelOptionEnabled){
      NaturalFormattedNumber dialogMaxTransactionTime = 
          (NaturalFormattedNumber) panelData.get("dialogMaxTransactionTime");
      
      long dialogMaxTransactionTimeVal = dialogMaxTransactionTime.longValue();
      if (dialogMaxTransactionTimeVal < 1){
        return false;
      }
    }
    return true;
  }

  private void applyPanelData(@NotNull Map<String, Object> panelData) {
    Transaction txn = Transaction.current();

    // Delayed execution handling
    boolean delayedExecutionEnabled = (boolean) panelData.get("delayedExecutionEnabled");
    // Only the three booleans are written here; setPanelData then stores the dialog time based on
    // the auto-cancel flag.
    writeField(delayedExecutionEnabled, delayedExecutionEnabledIndex, txn);

    // User option
    boolean noUsersLoggedInEnabled = (boolean) panelData.get("noUsersLoggedInOptionEnabled");
    writeField(noUsersLoggedInEnabled, noUserLoggedInOptionEnabledIndex, txn);
    
    // Dialog options
    boolean dialogAutomaticCancelOptionEnabled = 
        (boolean) panelData.get("dialogAutomaticCancelOptionEnabled");
    writeField(dialogAutomaticCancelOptionEnabled, dialogAutoAbortOptionEnabledIndex, txn);
  }

  /**
   * The manager that is notified when the configuration changes.
   */
  private DelayedExecutionManager delayedExecutionManager;
  
  /**
   * Whether delayed execution is enabled.
   */
  private boolean delayedExecutionEnabled;
  
  /**
   * Reads the stored flag in the current transaction rather than the Java field.
   */
  boolean isDelayedExecutionEnabled() {
    Transaction txn = Transaction.current();
    return (Boolean) readField(delayedExecutionEnabledIndex, txn);
  }

  /**
   * Takes a snapshot of the enable flag and the no-user option; the dialog settings are not
   * included.
   */
  TransientDelayedExecutionConditions getTransientConditions() {
    Transaction txn = Transaction.current();
    return new TransientDelayedExecutionConditions(
        (Boolean) readField(delayedExecutionEnabledIndex, txn),
        (Boolean) readField(noUserLoggedInOptionEnabledIndex, txn));
  }
  
  /**
   * Whether the option for the case that no user is logged in is enabled.
   */
  private boolean noUserLoggedInOptionEnabled;

  /**
   * Whether dialogs should be cancelled automatically after the maximum transaction time.
   */
  private boolean dialogAutoAbortOptionEnabled;
  
  /**
   * Maximum transaction time in seconds for dialog requests
   * when using the delayed execution configuration.
   */
  private int maxSecondsTransactionTimeDialog;
  
  /**
   * Restore constructors hand the element to the superclass and write no own fields.
   */
  public DelayedExecutionConfiguration(LogConstructorElement element) {
    super(element);
  }

  public DelayedExecutionConfiguration(InstanceConstructorElement element) {
    super(element);
  }
  
  /**
   * Always throws, so this configuration object can never be killed.
   */
  protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> list) {
    throw new UnsupportedOperationException("object not killable");
  }

  public void initByXMLElement(LNElement element) {
    Transaction txn = Transaction.current();

    // The executionOption attribute is stored as delayedExecutionEnabled. A missing boolean
    // attribute defaults to false.
    boolean dialogCancelOptionEnabled =
        XMLUtil.getBoolean(element, executionOptionKey, false);
    writeField(dialogCancelOptionEnabled, delayedExecutionEnabledIndex, txn);
    
    // userOptionEnabled
    boolean userOptionEnabled =
        XMLUtil.getBoolean(element, userOptionEnabledKey, false);
    writeField(userOptionEnabled, noUserLoggedInOptionEnabledIndex, txn);
    
    // Dialog
    boolean dialogAutoCancelEnabled = 
        XMLUtil.getBoolean(element, dialogAutoCancelEnabledKey, false); 
    writeField(dialogAutoCancelEnabled, dialogAutoAbortOptionEnabledIndex, txn);
    
    // Unlike the booleans, this read passes no default value.
    int maxSecondsTransactionTimeDialog =
        XMLUtil.getInteger(element, maxSecondsTransactionTimeDialogKey);  
    writeField(maxSecondsTransactionTimeDialog, maxSecondsTransactionTimeDialogIndex, txn);
  }

  public LNElement getLNElement(String elementName) {
    Transaction txn = Transaction.current();
    LNElement element = new LNElement(elementName);
    // Writes the same four attribute names that initByXMLElement reads.
    element.setAttribute(executionOptionKey, 
        XMLUtil.toString((boolean) (Boolean) readField(delayedExecutionEnabledIndex, txn))); 
    element.setAttribute(userOptionEnabledKey, 
        XMLUtil.toString((boolean) (Boolean) readField(noUserLoggedInOptionEnabledIndex, txn)));  
    element.setAttribute(dialogAutoCancelEnabledKey, 
        XMLUtil.toString((boolean) (Boolean) readField(dialogAutoAbortOptionEnabledIndex, txn))); 
    element.setAttribute(maxSecondsTransactionTimeDialogKey, 
        XMLUtil.toString((int) (Integer) readField(maxSecondsTransactionTimeDialogIndex, txn)));
    return element;
  }

  // The first three field indices belong to the superclass
  @Override
  public Object _ln_getFieldValue(int index) {
    // Indices 0 to 2 belong to the superclass; own fields start at 3, so index 3 maps to case 0,
    // the manager.
    if (index < 3) {
      return super._ln_getFieldValue(index);
    }
    switch (index - 3) {
      case 0:
        return delayedExecutionManager;
      case 1:
        return delayedExecutionEnabled;
      case 2:
        return noUserLoggedInOptionEnabled;
      case 3:
        return dialogAutoAbortOptionEnabled;
      case 4:
        return maxSecondsTransactionTimeDialog;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public void _ln_setFieldValue(int index, Object value) {
    if (index < 3) {
      super._ln_setFieldValue(index, value);
      return;
    }
    switch (index - 3) {
      case 0:
        delayedExecutionManager = (DelayedExecutionManager) value;
        return;
      case 1:
        delayedExecutionEnabled = (Boolean) value;
        return;
      case 2:
        noUserLoggedInOptionEnabled = (Boolean) value;
        return;
      case 3:
        dialogAutoAbortOptionEnabled = (Boolean) value;
        return;
      case 4:
        maxSecondsTransactionTimeDialog = (Integer) value;
        return;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    // Three superclass fields plus five own fields make 8.
    return 8;
  }

  @Override
  public String _ln_getFieldName(int index) {
    if (index < 3) {
      return super._ln_getFieldName(index);
    }
    switch (index - 3) {
      case 0:
        return "delayedExecutionManager";
      case 1:
        return "delayedExecutionEnabled";
      case 2:
        return "noUserLoggedInOptionEnabled";
      case 3:
        return "dialogAutoAbortOptionEnabled";
      case 4:
        return "maxSecondsTransactionTimeDialog";
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public boolean _ln_isSwappedField(int index) {
    if (index < 3) {
      return super._ln_isSwappedField(index);
    }
    switch (index - 3) {
      case 0:
        return false;
      case 1:
        return false;
      case 2:
        return false;
      case 3:
        return false;
      case 4:
        return false;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  private Object readField(int index, Transaction txn) {
    // Adds 3 so the relative constants map past the superclass fields to absolute indices 3 to 7.
    return _ln_getChangeManager(txn).getFieldValue(this, index + 3, txn);
  }

  private void writeField(Object value, int index, Transaction txn) {
    _ln_getChangeManager(txn).setFieldValue(this, index + 3, value, txn);
  }

  // Access to swapped-out field data
  private Object readSwapData(int index, Transaction txn) {
    return txn.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwapData(Object value, int index, Transaction txn) {
    txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }
}
