package com.calnolio.sarah.database.misc;

import com.calnolio.identifiable.database.model.Identifiable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

/**
 * Persistent set that keeps insertion order. Use with objects that have a proper "equals" method!
 *
 */
@Persistent public class PersistentLinkedSet extends DefaultPersistentObject implements DefaultObjectGraphMember {

                /**
                                 * List that holds elements in insertion order.
                                 */
                private PersistentArrayList list;

                /**
                                 * Set for duplicate checking and contains() operations.
                                 */
                private PersistentHashSet set;

                /**
                 * Invariant: list and set always hold the same elements. The list keeps insertion
                 * order and has no duplicates. Every mutator must update both.
                 */
                public PersistentLinkedSet(){
                                list = new PersistentArrayList();
                                                set = new PersistentHashSet();
                }

                /**
                                 * Returns an unmodifiable view of the elements, in insertion order.
                                 * 
                                 * @return an unmodifiable view of the underlying list
                                 */
                public List getList(){
                                // Changes must go through add and remove, or the list and set
                                // would drift apart.
                                return Collections.unmodifiableList(list);
                }

                /**
                                 * Removes all elements from this set. The set will be empty after this call returns.
                                 */
                public void clear(){
                                // Both must be cleared, or contains would report elements that the
                                // list no longer has.
                                set.clear();
                                                list.clear();
                }

                /**
                                 * Returns true if this set contains the specified element.
                                 * 
                                 * @param object whose presence in this set is to be tested
                                 * @return true if this set contains the specified element
                                 */
                public boolean contains(Object object){
                                // The hash set answers membership directly instead of scanning the
                                // list.
                                return set.contains(object);
                }

                /**
                                 * Adds the specified object to this set. Duplicate objects are ignored.
                                 * 
                                 * @param object the object to be added
                                 */
                public void add(Identifiable object){
                                // set.add returns true only for a new element, so a repeated add
                                // keeps the first position. For example, adding A, B, A gives [A,
                                // B].
                                if (set.add(object)) list.add(object);
                }

                /**
                                 * Removes the specified object from this set, if present.
                                 * 
                                 * @param object object to be removed from this set, if present.
                                 */
                public void remove(Object object){
                                // The list is only touched when the set held the element. List
                                // removal scans by equals, so elements need an equals that agrees
                                // with the set's hashing.
                                if (set.remove(object)) list.remove(object);
                }

                /**
                                 * Adds the elements of a collection, but only if the object does not already exist in the collection.
                                 * 
                                 * @param collection the collection feeding the set
                                 */
                public void addAll(Collection collection){
                                // Every element is cast to Identifiable. A non-Identifiable
                                // element throws partway, and the elements before it stay added. A
                                // null collection throws before any element is added.
                                for (Object object : collection) {
                                                add((Identifiable) object);
                                }
                }

                private static int firstFieldIndex = 0;

                private static int secondFieldIndex = 1;

                private static int thirdFieldIndex = 2;

                /**
                 * Field index 0 is list and 1 is set. This must match _ln_setFieldValue,
                 * _ln_getFieldName and the count of 2.
                 */
                public Object _ln_getFieldValue(int i){
                                switch (i) {
                                case 0:
                                                return this.list;
                                                case 1:
                                                                return this.set;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                public void _ln_setFieldValue(int i, Object o){
                                switch (i) {
                                case 0:
                                                this.list = (PersistentArrayList) o;
                                                                return;
                                                case 1:
                                                                this.set = (PersistentHashSet) o;
                                                                                return;
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                @Override public int _ln_getFieldCount(){
                                return 2;
                }

                public String _ln_getFieldName(int i){
                                switch (i) {
                                case 0:
                                                return "list";
                                                case 1:
                                                                return "set";
                                                default:
                                                                throw new IllegalStateException("wrong index: " + i);
                                }
                }

                /**
                 * Neither field is stored as swap data.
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
                                // Goes through the transaction's change manager, at an offset of
                                // 0.
                                return _ln_getChangeManager(t).getFieldValue(this, i + 0, t);
                }

                private void writeField(Object o, int i, Transaction t){
                                _ln_getChangeManager(t).setFieldValue(this, i + 0, o, t);
                }

                private Object readSwappedField(int i, Transaction t){
                                return t.readSwapData(this, i + super._ln_getFieldCount());
                }

                private void writeSwappedField(Object o, int i, Transaction t){
                                t.writeSwapData(this, i + super._ln_getFieldCount(), (Data) o);
                }

                /**
                 * Unlike the no-argument constructor, this one and the next do not create the list
                 * and set.
                 */
                public PersistentLinkedSet(LogConstructorElement elem){
                                super(elem);
                }

                public PersistentLinkedSet(InstanceConstructorElement elem){
                                super(elem);
                }

}
