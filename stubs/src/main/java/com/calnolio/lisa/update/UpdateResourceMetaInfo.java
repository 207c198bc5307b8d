// Stand-in for the maker's library com.calnolio.lisa.update: the meta information (name=value lines) that goes with an update resource.
package com.calnolio.lisa.update;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public class UpdateResourceMetaInfo {

	private final Properties properties = new Properties();

	public UpdateResourceMetaInfo() {
	}

	public UpdateResourceMetaInfo(byte[] content) throws IOException {
		properties.load(new ByteArrayInputStream(content));
	}

	public String get(String key) {
		return properties.getProperty(key);
	}

	public void set(String key, String value) {
		properties.setProperty(key, value);
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
