/*
 * Represents one customer program file in the server configuration: its persistent names plus a
 * checksum of its contents, kept in the system in-memory database and written to and read from an
 * XML element. It is built either from a file on disk, which computes the checksum, or from an XML
 * element, which derives the unique name from the stored display name and checksum. getFile finds
 * the file by unique name in the customer program files directory and returns it only if the
 * program config allows, the file exists and its checksum matches, with a looser rule when
 * security advice is ignored. createContainer and update move names and checksum to and from
 * ServerCustomerProgramFileContainer.
 */
package com.calnolio.sarah.server.config.persistent.customerprogram;

import com.calnolio.lisa.util.filehandling.FileChecksumManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.persistent.container.PersistentCustomerProgramFileName;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.ServerCustomerProgramFileContainer;

import java.io.File;
import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomerProgramFile extends DefaultPersistentObject implements ServerConfigElement,
    DefaultObjectGraphMember {

  /**
   * Same string as the element name that getLNElement builds.
   */
  public static String LN_ELEMENT_NAME = "CustomerProgramFile";

  private PersistentCustomerProgramFileName fileName;
  private String checkSum;

  /**
   * The checksum is taken from the file's current content, and an IOException from reading it
   * propagates to the caller.
   */
  CustomerProgramFile(File file, PersistentCustomerProgramFileName containerFileName) throws IOException {
    fileName = containerFileName;
    checkSum = FileChecksumManager.getInstance().calculateChecksum(file);
  }

  /**
   * Only "checksum" and "fileName" are read; the unique name is computed from them, so the XML
   * form never stores it.
   */
  CustomerProgramFile(LNElement el) {
    this.checkSum = XMLUtil.getString(el, "checksum");
    String viewFileName =  XMLUtil.getString(el, "fileName");
    fileName = new PersistentCustomerProgramFileName(viewFileName,
        CustomerProgramFileName.uniqueFileNameFromDigest(viewFileName, checkSum));
  }

  @Nullable
  public File getFile(boolean ignoreSecurityAdvice) throws IOException {
    CustomerProgramConfig config = ServerConfig.getInstance().getCustomerProgramConfig();
    // Returns null when the program config is disabled, or when the advice is not accepted and
    // ignoreSecurityAdvice is false; with the config enabled and the advice not accepted, passing
    // true still continues.
    if ( !(ignoreSecurityAdvice || config.isSecurityAdviceAccepted()) || !config.isEnabled()) {
      return null;
    }

    File programFilesDir = ServerConfig.getInstance().getDirectoriesConfig().getCustomerProgramFilesDir();
    // The file on disk is looked up by its unique name, not by the display name.
    File file = new File(programFilesDir, fileName.getUniqueFileName());
    // A missing file is logged as fatal and yields null even when ignoreSecurityAdvice is true.
    if ( !file.exists()) {
      Logger.fatal(VarChar
          .valueOf("Didn't find customer program file '" + fileName.getUniqueFileName() + "' ('"
                  + fileName.getViewFileName() + "') on server. Deactivating!"));
      return null;
    }

    // The checksum is recomputed from disk on every call and compared with the stored value.
    if ( !FileChecksumManager.getInstance().calculateChecksum(file).equals(checkSum)) {
      Logger.fatal(VarChar
          .valueOf("Found program file '" + fileName.getUniqueFileName() + "' ('" + fileName.getViewFileName()
                  + "') with invalid checksum. Deactivating!"));
      // On a mismatch the file is still returned when ignoreSecurityAdvice is true; otherwise the
      // result is null, and the fatal log is written in both cases.
      return ignoreSecurityAdvice ? file : null;
    }

    return file;
  }

  /**
   * Checks only if we can provide the given customer program file
   * but not if we can provide a complete set of customer program files!
   */
  public void validate() {
    // The result is discarded, so a null file does not throw; only an IOException is turned into
    // an IllegalStateException.
    try {
      getFile(false);
    } catch (IOException e) {
      throw new IllegalStateException("error while retrieving customer program file on server", e);
    }
  }

  /*
   * ServerConfigElement interface
   */
  @Override
  public @NotNull LNElement getLNElement() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      // The unique name is left out because the LNElement constructor rebuilds it from these two
      // attributes.
      LNElement node = new LNElement("CustomerProgramFile");
      node.setAttribute("checksum", XMLUtil.toString(checkSum));
      node.setAttribute("fileName", XMLUtil.toString(fileName.getViewFileName()));
      return node;
    });
  }

  public String getCheckSum() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> checkSum);
  }

  public PersistentCustomerProgramFileName getFileName() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> fileName);
  }

  public ServerCustomerProgramFileContainer createContainer() {
    // The container gets a transient copy of both names together with the stored checksum.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(
        () -> new ServerCustomerProgramFileContainer(fileName.toTransient(), checkSum));
  }

  public void update(@NotNull ServerCustomerProgramFileContainer container) {
    SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
      // This persistent name is built only for the comparison, and equality is by unique name.
      // With a stored name ("a.jar", "u1"), a container name ("b.jar", "u1") renames the stored
      // one to "b.jar", while ("b.jar", "u2") changes nothing.
      PersistentCustomerProgramFileName containerFileName = new PersistentCustomerProgramFileName(
          container.getFileName());
      if (fileName.equals(containerFileName)) {
        fileName.setViewFileName(container.getFileName().getViewFileName());
      }
    });
  }

  /*
   * Persistence framework methods
   */

  /**
   * The index of the field 'fileName' among all the persistent fields for the class
   */
  private static int fileNameIndex = 0;
  /**
   * The index of the field 'checkSum' among all the persistent fields for the class
   */
  private static int checkSumIndex = 1;
  private static int spareIndex = 2;


  /**
   * Index 0 is fileName and index 1 is checkSum, matching fileNameIndex, checkSumIndex and
   * _ln_getFieldName; other indices throw.
   */
  public Object _ln_getFieldValue(int i) {
    switch (i) {
      case 0:
        return this.fileName;
      case 1:
        return this.checkSum;

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  public void _ln_setFieldValue(int i, Object o) {
    switch (i) {
      case 0:
        this.fileName = (PersistentCustomerProgramFileName) o;
        break;
      case 1:
        this.checkSum = (String) o;
        break;

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  @Override
  public int _ln_getFieldCount() {
    // Must equal the number of cases in the index switches.
    return 2;
  }


  @Override
  public String _ln_getFieldName(int i) {
    switch (i) {
      case 0:
        return "fileName";
      case 1:
        return "checkSum";

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  public boolean _ln_isSwappedField(int i) {
    switch (i) {
      case 0:
        return false;
      case 1:
        return false;

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  /**
   * Read the field value of the given field index on the given object
   */
  private Object readField(int fieldIndex, Transaction txn) {
    return _ln_getChangeManager(txn).getFieldValue(this,
        fieldIndex + 0, txn);
  }

  /**
   * Write the field value for the given field index on the given object
   * and log the change to the transaction
   */
  private void writeField(Object value,
      int fieldIndex, Transaction txn) {
    _ln_getChangeManager(txn).setFieldValue(this,
        fieldIndex + 0, value, txn);
  }

  /**
   * Swap data slots are offset past the superclass's field count.
   */
  private Object readSwapField(int swapDataIndex, Transaction txn) {
    return txn.readSwapData(this, swapDataIndex + super._ln_getFieldCount());
  }

  private void writeSwapField(Object value, int swapDataIndex,
      Transaction txn) {
    txn.writeSwapData(this, swapDataIndex + super._ln_getFieldCount(),
        (Data) value);
  }

  /**
   * Framework constructor: state comes from the log element through the superclass.
   */
  public CustomerProgramFile(LogConstructorElement el) {
    super(el);
  }

  public CustomerProgramFile(InstanceConstructorElement el) {
    super(el);
  }
}
