/*
 * Stores a string persistently only in encrypted form. set encrypts the plain text with
 * Encodings.encryptOTP, using the key from OTPKey.get(), and writes the bytes into the
 * PersistentByteArray held in the cipher field. get reads those bytes back and decrypts them with
 * the same key. Every access reads or writes the field through readField or writeField, using the
 * transaction returned by Transaction.current(). equals and hashCode work on the stored cipher
 * bytes, so two instances are equal when their ciphertexts are equal, not when their plain texts
 * are.
 */
package com.calnolio.sarah.database.misc;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_encode.Encodings;
import ln.base_encode.OTPKey;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentByteArray;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

@Persistent public class PersistentOTPEncryptedString extends DefaultPersistentObject implements DefaultObjectGraphMember {

                /**
                 * Holds the ciphertext bytes; the plain text is never stored in a field.
                 */
                private PersistentByteArray cipher;

                public PersistentOTPEncryptedString(){
                                super();
                                Transaction t = Transaction.current();
                                // Stores an empty byte-array holder through the change manager, so
                                // get, set and isEmpty find a holder and not null.
                                writeField(new PersistentByteArray(), 0, t);
                }

                public PersistentOTPEncryptedString(byte[] cipher){
                                super();
                                Transaction t = Transaction.current();
                                // Takes bytes that are already encrypted and stores them as they
                                // are, without encrypting them again.
                                writeField(new PersistentByteArray(cipher, false), 0, t);
                }

                public String get(){
                                Transaction t = Transaction.current();
                                // Decrypts the current cipher bytes with the current key; the
                                // result depends on that key matching the one used in set.
                                return Encodings.decryptOTP(OTPKey.get(), ((PersistentByteArray) readField(0, t)).getArray(false));
                }

                public void set(String value){
                                // Encrypts the value and overwrites the bytes inside the existing
                                // holder, so the field keeps the same holder object.
                                Transaction t = Transaction.current();
                                ((PersistentByteArray) readField(0, t)).setArray(Encodings.encryptOTP(OTPKey.get(), value), false);
                }

                public boolean isEmpty(){
                                Transaction t = Transaction.current();
                                // Empty means there is no holder, the holder has no array, or the
                                // array has length zero; the field is read once for each check.
                                return ((PersistentByteArray) readField(0, t)) == null || ((PersistentByteArray) readField(0, t)).getArray(false) == null || ((PersistentByteArray) readField(0, t)).getArray(false).length == 0;
                }

                @Override public boolean equals(Object o){
                                Transaction t = Transaction.current();
                                if (this == o) return true;
                                // The exact class is compared, so a subclass instance is never
                                // equal to this one.
                                if (o == null || getClass() != o.getClass()) return false;

                                PersistentOTPEncryptedString that = (PersistentOTPEncryptedString) o;

                                // Arrays.equals compares byte contents, and two null arrays count
                                // as equal.
                                if (!Arrays.equals(((PersistentByteArray) readField(0, t)).getArray(false), ((PersistentByteArray) that.readField(0, t)).getArray(false))) return false;

                                return true;
                }

                @Override public int hashCode(){
                                Transaction t = Transaction.current();
                                // Returns 0 when there is no holder or no array; otherwise it
                                // hashes the byte contents, so equal ciphertexts give equal
                                // hashes.
                                return ((PersistentByteArray) readField(0, t)) != null && ((PersistentByteArray) readField(0, t)).getArray(false) != null ? Arrays.hashCode(((PersistentByteArray) readField(0, t)).getArray(false)) : 0;
                }

                private static int cipherIndex = 0;

                private static int secondFieldIndex = 1;

                /**
                 * There is only field index 0, the cipher holder; any other index throws.
                 */
                public Object _ln_getFieldValue(int i){
                                switch (i) {
                                case 0:
                                                return this.cipher;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                public void _ln_setFieldValue(int i, Object o){
                                switch (i) {
                                case 0:
                                                this.cipher = (PersistentByteArray) o;
                                                                return;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                @Override public int _ln_getFieldCount(){
                                // One, the cipher field, matching the single case in the
                                // index-based _ln_ methods.
                                return 1;
                }

                public String _ln_getFieldName(int i){
                                switch (i) {
                                case 0:
                                                return "cipher";
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                public boolean _ln_isSwappedField(int i){
                                switch (i) {
                                case 0:
                                                return false;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                private Object readField(int i, Transaction t){
                                // Reads field i through the change manager for transaction t, with
                                // no offset.
                                return _ln_getChangeManager(t).getFieldValue(this, i + 0, t);
                }

                private void writeField(Object o, int i, Transaction t){
                                _ln_getChangeManager(t).setFieldValue(this, i + 0, o, t);
                }

                private Object readSwappedField(int i, Transaction t){
                                // Swap data is addressed after the superclass's field count.
                                return t.readSwapData(this, i + super._ln_getFieldCount());
                }

                private void writeSwappedField(Object o, int i, Transaction t){
                                t.writeSwapData(this, i + super._ln_getFieldCount(), (Data) o);
                }

                public PersistentOTPEncryptedString(LogConstructorElement elem){
                                super(elem);
                }

                public PersistentOTPEncryptedString(InstanceConstructorElement elem){
                                super(elem);
                }

}
