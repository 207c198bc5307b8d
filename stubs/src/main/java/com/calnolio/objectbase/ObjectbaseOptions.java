// Stand-in for the maker's library com.calnolio.objectbase: options of a file based objectbase (directory handling, kept file generations).
package com.calnolio.objectbase;

import com.calnolio.file.ShallClearDirectoryCallback;
import com.calnolio.file.ShallCreateDirectoryCallback;

public final class ObjectbaseOptions {

	private ShallCreateDirectoryCallback createDirectory;
	private ShallClearDirectoryCallback clearDirectory;
	private int numberOfFileGenerations = 1;

	private ObjectbaseOptions() {
	}

	public static ObjectbaseOptions of() {
		return new ObjectbaseOptions();
	}

	public ObjectbaseOptions shallCreateDirectoryCallback(ShallCreateDirectoryCallback callback) {
		this.createDirectory = callback;
		return this;
	}

	public ObjectbaseOptions shallClearDirectoryCallback(ShallClearDirectoryCallback callback) {
		this.clearDirectory = callback;
		return this;
	}

	public ObjectbaseOptions numberOfFileGenerations(int generations) {
		this.numberOfFileGenerations = generations;
		return this;
	}

	public boolean createsDirectory() {
		return createDirectory == ShallCreateDirectoryCallback.CREATE;
	}

	public boolean clearsDirectory() {
		return clearDirectory == ShallClearDirectoryCallback.CLEAR;
	}

	public int numberOfFileGenerations() {
		return numberOfFileGenerations;
	}
}
