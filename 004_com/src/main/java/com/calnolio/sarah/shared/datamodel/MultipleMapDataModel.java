package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Maps values under keys of several classes, with one inner map per key class. putKeyValues lets
 * one value be reached through keys of different classes.
 */
public class MultipleMapDataModel<K, V> extends AbstractDataModel {
	
	/** The maps of this data model, grouped by the class of their keys. */
	private final ClassKeyedMaps<K, V> store = new ClassKeyedMaps<>();
	
	
	public MultipleMapDataModel(DataModelGeneratorParameter dataModelKey) {
		super(dataModelKey);
	}
	
	/**
	 * @return number of entries of the maps inside the data model
	 */
	public int size() {
		 return store.size();
	}
	
	/**
	 * @param key
	 * @return {@code true} if the map for the class of the given key contains the key
	 */
	@SuppressWarnings("unchecked")
	public boolean containsKey(final K key) {
		return store.containsKey(key);
	}
	
	/**
	 * @param value
	 * @return {@code true} if the maps contain the given value.
	 */
	public boolean containsValue(final V value) {
		return store.containsValue(value);
	}
	
	
	/**
	 * Put a value into the  MultipleMapDataModel with all of the given keys.
	 * If a key is already in the  MultipleMapDataModel, the old mapping is overwritten.
	 * 
	 * @param value the value to put
	 * @param keys the keys to map to the value
	 * @return the value formerly mapped to the last key, or {@code null}
	 */
	public V putKeyValues(V value, List<K> keys) {
		// Each key overwrites its own mapping. Only the last key's old value is returned, and an
		// empty list returns null without changing anything.
		V oldValue = null;
		for (K key : keys) {
			oldValue = store.put(key, value);
		}
		return oldValue;
	}
	
	public void putAll(Map<K, V> map) {
		// Each entry goes into the inner map of its own key's class.
		store.putAll(map);
	}
	
	/**
	 * Remove the mapping for the given key and return its former value.
	 * 
	 * @param key
	 * @return the former value, or {@code null}
	 */
	@SuppressWarnings("unchecked")
	public V remove(K key) {
		return store.remove(key);
	}
	
	
	/**
	 * @param key a key in the data model.
	 * @return the value associated with the key or {@code null} if
	 * there is no value associated with the key.
	 */
	@SuppressWarnings("unchecked")
	public V get(K key) {
		return store.get(key);
	}

	
	/**
	 * Returns only entries whose key class is exactly class1, because subclasses get inner maps of
	 * their own.
	 */
	public <T extends K> Set<Entry<K, V>> entrySet(Class<T> class1) {
		return store.entrySet(class1);
	}

	
	/**
	 * Values are taken from one inner map only.
	 */
	public Collection<V> values() {
		return store.values();
	}
	
	
	/**
	 * Returns a copy, so changes to it do not reach the model.
	 */
	public <T extends K> Map<K, V> getMap(Class<T> class1) {
		return store.getMap(class1);
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MultipleMapDataModel@").append(this.hashCode());
		// Prints each inner map in turn. The class keys themselves are not printed.
		Iterator<Entry<Class<K>, Map<K, V>>> entryIterator = store.entryIterator();
		if (entryIterator.hasNext())
			sb.append(" [ ");
		while (entryIterator.hasNext()) {
			Object value = entryIterator.next().getValue();
			sb.append(value.toString());
			sb.append(entryIterator.hasNext() ? ", " : " ]");
		}
		return sb.toString();
	}
	
	
	/**
	 * Store and manage standard {@code Map<K, V>} instances by the class of their keys.
	 *
	 * @param <K> Key type of all maps (keys of the store).
	 * @param <V> Value type which is can be put into all maps (values of the map instances).
	 *            
	 */
	private static class ClassKeyedMaps<K, V> implements Serializable {
		
		/** The maps, grouped by the class of their keys. */
		private final Map<Class<K>, Map<K, V>> mapsByClass = new HashMap<Class<K>, Map<K, V>>();


		/**
		 * A MultipleMapDataModel must consiste of at least one map. There fore we can expect the size()
		 * operation to succeed with exactly one value. If the assertion will reach an iteam with a different size
		 * the program will stop with an AssertionError, if assertions ares enabled ('java -ea ...').
		 * 
		 * @return number of entries of the maps inside the data model
		 */
		@SuppressWarnings("boxing")
		public int size() {
			// With no inner map yet, next() throws NoSuchElementException.
			Collection<Map<K, V>> mappings = mapsByClass.values();
			final int dataModelSize = mappings.iterator().next().size();
			assert mappings.stream()
				.map((Map<K, V> map) -> dataModelSize == map.size())
				.reduce((b1, b2) -> b1 && b2)
				.get() : "all map data models muss have the same size";
			return dataModelSize;
		}
		
		
		/**
		 * @param key
		 * @return {@code true} if the map for the class of the given key contains the key
		 */
		@SuppressWarnings("unchecked")
		public boolean containsKey(final K key) {
			// Looks up by the key's exact runtime class. A null key throws NullPointerException.
			Map<K, V> map = mapsByClass.get(key.getClass());
			return map != null && map.containsKey(key);
		}
		
		/**
		 * @param value
		 * @return {@code true} if the maps contain the given value.
		 */
		public boolean containsValue(final V value) {
			// As all values are the same it is sufficient to check for only one of the maps
			return mapsByClass.values().iterator().next().containsValue(value);
		}
		
		
		@SuppressWarnings("unchecked")
		public void putAll(Map<K, V> map) {
			// Each entry is filed under the class of its own key.
			for (Entry<K, V> entry : map.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
		
		
		/**
		 * Remove the mapping for the given key and return its former value.
		 * 
		 * @param key
		 * @return the former value, or {@code null}
		 */
		@SuppressWarnings("unchecked")
		public V remove(K key) {
			Map<K, V> keysInnerMap = mapsByClass.get(key.getClass());
			// As all values are the same it is sufficient to got only in one of the maps
			if (keysInnerMap != null) {
				final V oldValue = keysInnerMap.remove(key);
				// Drops the removed value from every inner map, so its keys of other classes stop
				// resolving. Collection.remove takes out one matching entry per map.
				mapsByClass.values().stream().forEach((Map<K, V> map) -> map.values().remove(oldValue));
				return oldValue;
			}
			return null;
		}
		
		
		/**
		 * @param key a key in the data model.
		 * @return the value associated with the key or {@code null} if
		 * there is no value associated with the key.
		 */
		@SuppressWarnings("unchecked")
		public V get(K key) {
			Map<K, V> keysInnerMap = mapsByClass.get(key.getClass());
			V value = null;
			if (keysInnerMap != null)
				value = keysInnerMap.get(key);
			return value;
		}

		
		@SuppressWarnings("unchecked")
		public <T extends K> Set<Entry<K, V>> entrySet(Class<T> class1) {
			Map<K, V> keysInnerMap = mapsByClass.get(class1);
			// Returns a live entry view if the class is known, otherwise an immutable empty set.
			return (keysInnerMap != null) ? keysInnerMap.entrySet() : Collections.<K, V>emptyMap().entrySet();
		}
		
		
		public Collection<V> values() {
			// As all values are the same it is sufficient to check for only one of the maps
			return mapsByClass.values().iterator().next().values();
		}

		@SuppressWarnings("unchecked")
		public <T extends K> Map<K, V> getMap(Class<T> class1) {
			Map<K, V> keysInnerMap = mapsByClass.get(class1);
			return (keysInnerMap != null) ? new HashMap<K, V>(keysInnerMap): Collections.<K, V>emptyMap();
		}
		
		@SuppressWarnings("unchecked")
		public V put(K key, V value) {
			Map<K, V> keysInnerMap = mapsByClass.get(key.getClass());
			// The first key of a new class creates that class's inner map.
			if (keysInnerMap == null) {
				keysInnerMap = new HashMap<K, V>();
				mapsByClass.put((Class<K>) key.getClass(), keysInnerMap);
			}
			return keysInnerMap.put(key, value);
		}
		
		private Iterator<Entry<Class<K>, Map<K, V>>> entryIterator() {
			return mapsByClass.entrySet().iterator();
		}
	
	}
	
}
