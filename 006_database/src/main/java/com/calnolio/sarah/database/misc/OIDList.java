/*
 * Keeps a persistent, ordered list of Identifiable objects together with a parallel persistent
 * array of their object IDs, so both are stored with the object graph. Every mutating method
 * changes objectList first and then sets OIDarray to an array edited at the same position, which
 * keeps entry i of both in step. Reads such as get, size, contains, indexOf and isEmpty use only
 * objectList, while getObjectIDs returns the ID array. The _ln_ methods give the persistence layer
 * access to the two fields by index, 0 for objectList and 1 for OIDarray. The constructors that
 * take a LogConstructorElement or InstanceConstructorElement only call the superclass and leave
 * both fields unset.
 */
package com.calnolio.sarah.database.misc;

import com.calnolio.identifiable.database.model.Identifiable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_util.ArrayUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.collections.PersistentLongArray;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

@Persistent public class OIDList extends DefaultPersistentObject implements DefaultObjectGraphMember {

                /**
                 * Holds the objects themselves; its length and order must match OIDarray at all
                 * times.
                 */
                private PersistentList objectList;
                
                /**
                 * Holds getObjectID() of the object at the same index in objectList.
                 */
                private PersistentLongArray OIDarray;

                public OIDList(){
                                this.objectList = new PersistentArrayList();
                                                this.OIDarray = new PersistentLongArray();
                }

                public long[] getObjectIDs(){
                                return this.OIDarray.getArray();
                }

                public List getIdentifiables(){
                                // Callers get a read-only view, so they cannot change the list
                                // without also updating OIDarray.
                                return Collections.unmodifiableList(this.objectList);
                }

                public void add(int index, Identifiable identifiable){
                                this.objectList.add(index, identifiable);
                                                // The ID is inserted at the same index as the
                                                // object: for list [a, b], add(1, c) gives [a, c, b]
                                                // and IDs [id(a), id(c), id(b)].
                                                this.OIDarray.setArray(ArrayUtil.addToArray(this.OIDarray.getArray(), index, identifiable.getObjectID()));
                }

                public void remove(int index){
                                this.objectList.remove(index);
                                                // Removes the ID at the same index, so the arrays
                                                // stay aligned after later entries shift down.
                                                this.OIDarray.setArray(ArrayUtil.removeFromArray(this.OIDarray.getArray(), index));
                }

                public Identifiable get(int index){
                                return (Identifiable) this.objectList.get(index);
                }

                public int size(){
                                return this.objectList.size();
                }

                public void clear(){
                                this.objectList.clear();
                                                // An empty array, not null, so getObjectIDs still
                                                // returns an array after clear.
                                                this.OIDarray.setArray(new long[0]);
                }

                public boolean isEmpty(){
                                return this.objectList.isEmpty();
                }

                public boolean contains(Object o){
                                return this.objectList.contains(o);
                }

                public void add(Identifiable o){
                                this.objectList.add(o);
                                                // Appends the ID at the end, matching the object
                                                // appended to objectList.
                                                this.OIDarray.setArray(ArrayUtil.addToArray(this.OIDarray.getArray(), o.getObjectID()));
                }

                public Identifiable set(int index, Identifiable element){
                                // Replaces the object first and keeps the old one to return.
                                Identifiable old = (Identifiable) this.objectList.set(index, element);
                                                long[] oldArray = this.OIDarray.getArray();
                                                assert oldArray != null;
                                                // The array is copied and the copy is stored through
                                                // setArray, the same way the other mutators change
                                                // the IDs.
                                                long[] newArray = Arrays.copyOf(oldArray, oldArray.length);
                                                // Writes the new object's ID at the replaced
                                                // position, so the old object's ID is dropped.
                                                newArray[index] = element.getObjectID();
                                                this.OIDarray.setArray(newArray);
                                                return old;
                }

                /**
                                 * Remove first occurrence of object.
                                 * 
                                 * @param object the object to remove
                                 * @return true if removed.
                                 */
                public boolean remove(Object object){
                                // Finds the first element equal to object in objectList; that
                                // index is then removed from both structures.
                                int index = indexOf(object);
                                                // When the object is absent, nothing changes and the
                                                // method returns false.
                                                if (index < 0)
                                                                return false;
                                                this.objectList.remove(index);
                                                                this.OIDarray.setArray(ArrayUtil.removeFromArray(this.OIDarray.getArray(), index));
                                                                return true;
                }

                public int indexOf(Object object){
                                return this.objectList.indexOf(object);
                }

                private static int firstFieldIndex = 0;

                private static int secondFieldIndex = 1;

                private static int thirdFieldIndex = 2;

                /**
                 * Index 0 is objectList and index 1 is OIDarray; this order must stay the same in
                 * _ln_setFieldValue, _ln_getFieldName and _ln_isSwappedField. Any other index
                 * throws.
                 */
                public Object _ln_getFieldValue(int i){
                                switch (i) {
                                case 0:
                                                return this.objectList;
                                                case 1:
                                                                return this.OIDarray;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                public void _ln_setFieldValue(int i, Object o){
                                switch (i) {
                                case 0:
                                                // The cast requires the value at index 0 to be a
                                                // PersistentList, otherwise a ClassCastException is
                                                // thrown.
                                                this.objectList = (PersistentList) o;
                                                                return;
                                                case 1:
                                                                this.OIDarray = (PersistentLongArray) o;
                                                                                return;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                @Override public int _ln_getFieldCount(){
                                // Two, matching the cases handled by the index-based _ln_ methods.
                                return 2;
                }

                public String _ln_getFieldName(int i){
                                switch (i) {
                                case 0:
                                                return "objectList";
                                                case 1:
                                                                return "OIDarray";
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                /**
                 * Neither field is swapped, so both are accessed through the change manager and
                 * not through swap data.
                 */
                public boolean _ln_isSwappedField(int i){
                                switch (i) {
                                case 0:
                                                return false;
                                                case 1:
                                                                return false;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                private Object readField(int i, Transaction t){
                                // Reads field i through the change manager for transaction t; the
                                // offset is 0, so i matches the _ln_ indices.
                                return _ln_getChangeManager(t).getFieldValue(this, i + 0, t);
                }

                private void writeField(Object o, int i, Transaction t){
                                _ln_getChangeManager(t).setFieldValue(this, i + 0, o, t);
                }

                private Object readSwappedField(int i, Transaction t){
                                // Swap data for this object is addressed after the superclass's
                                // field count.
                                return t.readSwapData(this, i + super._ln_getFieldCount());
                }

                private void writeSwappedField(Object o, int i, Transaction t){
                                t.writeSwapData(this, i + super._ln_getFieldCount(), (Data) o);
                }

                /**
                 * Calls only the superclass constructor; objectList and OIDarray are not created
                 * here.
                 */
                public OIDList(LogConstructorElement elem){
                                super(elem);
                }

                public OIDList(InstanceConstructorElement elem){
                                super(elem);
                }

}
