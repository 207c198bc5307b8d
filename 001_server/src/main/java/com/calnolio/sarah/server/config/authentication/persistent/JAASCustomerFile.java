/*
 * Persists the name and checksum of an uploaded custom JAAS file as an object in the in-memory
 * database. Accessors never touch the private fields directly: they read and write by field index
 * through the change manager of Transaction.current(), while _ln_getFieldValue and
 * _ln_setFieldValue expose the backing fields to the persistence layer. The object converts to and
 * from an LNElement named JaasCustomerFile and builds a JAASCustomUploadContainer for transfer.
 * validate recomputes the checksum of the file on disk and compares it with the stored one.
 */
package com.calnolio.sarah.server.config.authentication.persistent;

import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.datamodel.JAASCustomUploadContainer;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

@Persistent
public class JAASCustomerFile extends DefaultPersistentObject implements DefaultObjectGraphMember {
   private String fileName;
   private String checksum;
   /**
    * Field slots shared by readField, writeField and the _ln_ switches: fileName is slot 0 and
    * checksum is slot 1, matching the count of 2 from _ln_getFieldCount.
    */
   private static int fileNameIndex = 0;
   private static int checksumIndex = 1;
   private static int reservedIndex = 2;
   /**
    * Same text as the element name built in getLNElement.
    */
   public static String LN_ELEMENT_NAME = "JaasCustomerFile";
   /**
    * Both values go through writeField under the current transaction rather than being assigned to
    * the fields.
    */
   public JAASCustomerFile(String fileName, String checksum) {
      super();
      Transaction _ln_trn = Transaction.current();
      writeField(fileName, fileNameIndex, _ln_trn);
      writeField(checksum, checksumIndex, _ln_trn);
   }

   /**
    * Reads the name and checksum attributes that getLNElement writes, so a written element turns
    * back into an equal object.
    */
   public JAASCustomerFile(LNElement element) {
      super();
      Transaction _ln_trn = Transaction.current();
      writeField(element.getAttribute("name"), fileNameIndex, _ln_trn);
      writeField(element.getAttribute("checksum"), checksumIndex, _ln_trn);
   }

   public JAASCustomUploadContainer createContainer() {
      return new JAASCustomUploadContainer(this.getFileName(), this.getChecksum());
   }

   public String getFileName() {
      // The getters wrap their read in SystemDatabase.ensureReadAccessOnSystemIMDB, while
      // getLNElement, equals and hashCode read under the current transaction without that wrapper.
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction currentTransaction = Transaction.current();
         return (String) readField(fileNameIndex, currentTransaction);
      });
   }

   public File getFile() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction currentTransaction = Transaction.current();
         // The stored name is resolved against the configured JAAS program files directory on each
         // call; for example, name a.jar gives a.jar inside that directory.
         return new File(
            ServerConfig.getInstance().getDirectoriesConfig().getJaasProgramFilesDir(), (String) readField(fileNameIndex, currentTransaction)
         );
      });
   }

   public String getChecksum() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction currentTransaction = Transaction.current();
         return (String) readField(checksumIndex, currentTransaction);
      });
   }

   public LNElement getLNElement() {
      Transaction currentTransaction = Transaction.current();
      LNElement fileElement = new LNElement("JaasCustomerFile");
      fileElement.setAttribute("name", (String) readField(fileNameIndex, currentTransaction));
      fileElement.setAttribute("checksum", (String) readField(checksumIndex, currentTransaction));
      return fileElement;
   }

   /**
    * Identity rests on the checksum alone: two files with different names but the same checksum
    * are equal, and two null checksums also match through Objects.equals.
    */
   @Override
   public boolean equals(Object o) {
      Transaction _ln_trn = Transaction.current();
      try {
         if (this == o) {
            return true;
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }
      try {
         if (!(o instanceof JAASCustomerFile)) {
            return false;
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }
      JAASCustomerFile that = (JAASCustomerFile) o;
      return Objects.equals((String) this.readField(checksumIndex, _ln_trn), (String) that.readField(checksumIndex, _ln_trn));
   }

   @Override
   public int hashCode() {
      Transaction _ln_trn = Transaction.current();
      return Objects.hash((String) this.readField(checksumIndex, _ln_trn));
   }

   /**
    * Throws IllegalStateException when the checksum computed from the file on disk differs from
    * the stored one, and wraps any IOException from the checksum calculation in an
    * IllegalStateException too; it returns normally only on a match.
    */
   public void validate() {
      SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         try {
            if (!FileUtil.calculateCheckSumAsBinaryFile(this.getFile()).equals(this.getChecksum())) {
               throw new IllegalStateException("Checksums do not match.");
            }
         } catch (IOException e) {
            throw new IllegalStateException(e);
         }
      });
   }

   /**
    * Gives the persistence layer direct access to the backing fields by slot; any index other than
    * 0 or 1 falls out of the switch and throws IllegalStateException.
    */
   public Object _ln_getFieldValue(int index) {
      try {
         switch (index) {
            case 0:
               return this.fileName;
            case 1:
               return this.checksum;
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }

      throw new IllegalStateException("wrong index: " + index);
   }

   public void _ln_setFieldValue(int index, Object value) {
      try {
         switch (index) {
            case 0:
               this.fileName = (String) value;
               return;
            case 1:
               this.checksum = (String) value;
               return;
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }

      throw new IllegalStateException("wrong index: " + index);
   }

   @Override
   public int _ln_getFieldCount() {
      return 2;
   }

   @Override
   public String _ln_getFieldName(int index) {
      try {
         switch (index) {
            case 0:
               return "fileName";
            case 1:
               return "checksum";
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }

      throw new IllegalStateException("wrong index: " + index);
   }

   /**
    * Neither field is swapped, so both are handled by readField and writeField.
    */
   public boolean _ln_isSwappedField(int index) {
      try {
         switch (index) {
            case 0:
               return false;
            case 1:
               return false;
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }

      throw new IllegalStateException("wrong index: " + index);
   }

   /**
    * Regular fields start at slot 0, while swap slots are offset past the superclass field count.
    */
   private Object readField(int field, Transaction _ln_trn) {
      return this._ln_getChangeManager(_ln_trn).getFieldValue(this, field + 0, _ln_trn);
   }

   private void writeField(Object value, int field, Transaction _ln_trn) {
      this._ln_getChangeManager(_ln_trn).setFieldValue(this, field + 0, value, _ln_trn);
   }

   private Object readSwapField(int field, Transaction _ln_trn) {
      return _ln_trn.readSwapData(this, field + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int field, Transaction _ln_trn) {
      _ln_trn.writeSwapData(this, field + super._ln_getFieldCount(), (Data)value);
   }

   public JAASCustomerFile(LogConstructorElement element) {
      super(element);
   }

   public JAASCustomerFile(InstanceConstructorElement element) {
      super(element);
   }

   /**
    * Returns the exception unchanged, so each catch block rethrows the original
    * IllegalStateException.
    */
   private static IllegalStateException passException(IllegalStateException ise) {
      return ise;
   }
}
