/*
 * Stores one Microsoft identity account, as described by the MSAL IAccount interface, in the
 * in-memory database together with the time it was last used. An instance is created either from a
 * live IAccount, which stamps the last access as now, or from an LNElement written by
 * getLNElement. Reads and writes go through the current Transaction by field index, and the
 * getters wrap their reads in SystemDatabase.ensureReadAccessOnSystemIMDB. toIAccount and
 * representsSameAccount link the stored record back to MSAL accounts. isValid defers to the
 * server's Azure authentication config when that is the configured external authentication.
 */
package com.calnolio.sarah.server.config.authentication.persistent;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.AzureAccount;
import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.microsoft.aad.msal4j.IAccount;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.time.point.UTC;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

@Persistent
public class PersistentAzureAccount extends DefaultPersistentObject implements DefaultObjectGraphMember {
   private String homeAccountIdValue;
   private String environmentValue;
   private String usernameValue;
   private UTC lastAccessValue;
   /**
    * Slots 0 to 3 are used by readField, writeField and the _ln_ switches, matching the field
    * count of 4.
    */
   private static int homeAccountIdIndex = 0;
   private static int environmentIndex = 1;
   private static int usernameIndex = 2;
   private static int lastAccessIndex = 3;
   private static int reservedIndex = 4;
   /**
    * Copies the three identity values from the account and sets the last access to UTC.now(), all
    * through the current transaction.
    */
   public PersistentAzureAccount(IAccount account) {
      super();
      Transaction _ln_trn = Transaction.current();
      writeField(account.homeAccountId(), homeAccountIdIndex, _ln_trn);
      writeField(account.environment(), environmentIndex, _ln_trn);
      writeField(account.username(), usernameIndex, _ln_trn);
      writeField(UTC.now(), lastAccessIndex, _ln_trn);
   }

   public PersistentAzureAccount(LNElement element) {
      super();
      this.loadFromElement(element);
   }

   public String homeAccountId() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction trn = Transaction.current();
         return (String) this.readField(homeAccountIdIndex, trn);
      });
   }

   public String environment() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction trn = Transaction.current();
         return (String) this.readField(environmentIndex, trn);
      });
   }

   public String username() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction trn = Transaction.current();
         return (String) this.readField(usernameIndex, trn);
      });
   }

   public UTC getLastAccess() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction trn = Transaction.current();
         return (UTC) this.readField(lastAccessIndex, trn);
      });
   }

   /**
    * Rebuilds an IAccount as an AzureAccount from the three identity fields; the last access time
    * is not part of it.
    */
   public IAccount toIAccount() {
      return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
         Transaction trn = Transaction.current();
         return new AzureAccount((String) this.readField(homeAccountIdIndex, trn), (String) this.readField(environmentIndex, trn),
               (String) this.readField(usernameIndex, trn));
      });
   }

   /**
    * Only an AzureAuthenticationConfig set as the server's external authentication config can
    * accept this record, through isAccountValid; any other config, or null, gives false.
    */
   public boolean isValid() {
      ExternalAuthenticationConfig externalAuthConfig = ServerConfig.getInstance().getAuthenticationConfig().getExternalAuthenticationConfig();

      try {
         if (externalAuthConfig instanceof AzureAuthenticationConfig) {
            return ((AzureAuthenticationConfig) externalAuthConfig).isAccountValid(this);
         }
         return false;
      } catch (IllegalStateException e) {
         throw passException(e);
      }
   }

   /**
    * Stamps the current time through the current transaction, without the
    * ensureReadAccessOnSystemIMDB wrapper the getters use.
    */
   public void updateLastAccess() {
      Transaction _ln_trn = Transaction.current();
      writeField(UTC.now(), lastAccessIndex, _ln_trn);
   }

   /**
    * Compares environment first, then home account id, then username, and stops at the first
    * difference; Objects.equals lets two nulls count as equal. It reads under the current
    * transaction without the ensureReadAccessOnSystemIMDB wrapper.
    */
   public boolean representsSameAccount(IAccount account) {
      Transaction trn = Transaction.current();

      try {
         if (!Objects.equals((String) this.readField(environmentIndex, trn), account.environment())) {
            return false;
         }
         if (!Objects.equals((String) this.readField(homeAccountIdIndex, trn), account.homeAccountId())) {
            return false;
         }
         return Objects.equals((String) this.readField(usernameIndex, trn), account.username());
      } catch (IllegalStateException e) {
         throw passException(e);
      }
   }

   /**
    * The caller chooses the element name. Last access is written as epoch milliseconds in a string
    * so that loadFromElement can parse it back with Long.parseLong.
    */
   public LNElement getLNElement(String elementName) {
      Transaction trn = Transaction.current();
      LNElement element = new LNElement(elementName);
      element.setAttribute("home_account_id", (String) this.readField(homeAccountIdIndex, trn));
      element.setAttribute("environment", (String) this.readField(environmentIndex, trn));
      element.setAttribute("username", (String) this.readField(usernameIndex, trn));
      element.setAttribute("last_access_date", String.valueOf(((UTC) this.readField(lastAccessIndex, trn)).toEpochMillis()));
      return element;
   }

   /**
    * Reads back the same four attribute names that getLNElement writes, so a written element
    * restores an account with the same field values.
    */
   private void loadFromElement(LNElement element) {
      Transaction trn = Transaction.current();
      this.writeField(element.getAttribute("home_account_id"), homeAccountIdIndex, trn);
      this.writeField(element.getAttribute("environment"), environmentIndex, trn);
      this.writeField(element.getAttribute("username"), usernameIndex, trn);
      // A missing last_access_date attribute yields UTC.FIRST. A present value such as 12345
      // becomes UTC.valueOf(12345L), and a non-numeric value makes Long.parseLong throw
      // NumberFormatException.
      String lastAccessStr = element.getAttribute("last_access_date");

      UTC lastAccessTime;
      // The labeled block lets the null case skip the parse with break, so lastAccessTime is
      // assigned on both paths before the single write below.
      determineLastAccess: {
         try {
            if (lastAccessStr == null) {
               lastAccessTime = UTC.FIRST;
               break determineLastAccess;
            }
         } catch (IllegalStateException e) {
            throw passException(e);
         }

         lastAccessTime = UTC.valueOf(Long.parseLong(lastAccessStr));
      }

      this.writeField(lastAccessTime, lastAccessIndex, trn);
   }

   /**
    * Gives the persistence layer direct slot access: 0 is the home account id, 1 the environment,
    * 2 the username and 3 the last access; any other index throws IllegalStateException.
    */
   public Object _ln_getFieldValue(int index) {
      try {
         switch (index) {
            case 0:
               return this.homeAccountIdValue;
            case 1:
               return this.environmentValue;
            case 2:
               return this.usernameValue;
            case 3:
               return this.lastAccessValue;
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
               this.homeAccountIdValue = (String) value;
               return;
            case 1:
               this.environmentValue = (String) value;
               return;
            case 2:
               this.usernameValue = (String) value;
               return;
            case 3:
               this.lastAccessValue = (UTC) value;
               return;
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }

      throw new IllegalStateException("wrong index: " + index);
   }

   @Override
   public int _ln_getFieldCount() {
      return 4;
   }

   @Override
   public String _ln_getFieldName(int index) {
      try {
         switch (index) {
            case 0:
               return "homeAccountId";
            case 1:
               return "environment";
            case 2:
               return "username";
            case 3:
               return "lastAccess";
         }
      } catch (IllegalStateException e) {
         throw passException(e);
      }

      throw new IllegalStateException("wrong index: " + index);
   }

   /**
    * None of the four fields is swapped.
    */
   public boolean _ln_isSwappedField(int index) {
      try {
         switch (index) {
            case 0:
               return false;
            case 1:
               return false;
            case 2:
               return false;
            case 3:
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

   public PersistentAzureAccount(LogConstructorElement element) {
      super(element);
   }

   public PersistentAzureAccount(InstanceConstructorElement element) {
      super(element);
   }

   /**
    * Returns the exception unchanged, so each catch block rethrows the original.
    */
   private static IllegalStateException passException(IllegalStateException ise) {
      return ise;
   }
}
