// Stand-in for the maker's library com.calnolio.lisa.update: a file the update server offers (name and local file).
package com.calnolio.lisa.update;

import java.io.File;

public class UpdateResource {

	private final String name;
	private final File file;

	public UpdateResource(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
