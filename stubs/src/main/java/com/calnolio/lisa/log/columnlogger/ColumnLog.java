// Stand-in for the maker's library com.calnolio.lisa.log: one entry of a column logger, known by its key; finished() runs when the entry is completed.
package com.calnolio.lisa.log.columnlogger;

public abstract class ColumnLog<K> {

	private final K key;

	protected ColumnLog(K key) {
		this.key = key;
	}

	public K getKey() {
		return key;
	}

	/** Called once when the entry is completed, before it is written. */
	protected void finished() {
	}
}
