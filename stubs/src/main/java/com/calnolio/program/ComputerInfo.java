// Stand-in for the maker's library com.calnolio.program: the identity of this computer (an id and a local secret key), made once at random and kept in a file of the program folder.
package com.calnolio.program;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import com.calnolio.base.crypto.ClearableByteArray;

public class ComputerInfo {

	/** The local secret key of this computer. */
	public static class Key {

		public final Secret secret;

		Key(byte[] bytes) {
			this.secret = new Secret(bytes);
		}
	}

	/** A secret held in memory; each plain text copy can be cleared by its user. */
	public static class Secret {

		private final byte[] bytes;

		Secret(byte[] bytes) {
			this.bytes = bytes.clone();
		}

		public ClearableByteArray toPlainText() {
			return new ClearableByteArray(bytes.clone());
		}
	}

	public final ComputerId computerID;

	public final Key key;

	private ComputerInfo(ComputerId computerID, byte[] key) {
		this.computerID = computerID;
		this.key = new Key(key);
	}

	/** Reads the info from the file, or makes a new one and writes it there (kept in memory only if it can't be written). */
	static ComputerInfo loadOrCreate(Path file) {
		Properties properties = new Properties();
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file)) {
				properties.load(reader);
				UUID id = UUID.fromString(properties.getProperty("computerId"));
				byte[] key = Base64.getDecoder().decode(properties.getProperty("key"));
				return new ComputerInfo(new ComputerId(id.getMostSignificantBits(), id.getLeastSignificantBits()), key);
			} catch (IOException | RuntimeException e) {
				// unreadable: a new identity is made below
			}
		}
		UUID id = UUID.randomUUID();
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		properties.setProperty("computerId", id.toString());
		properties.setProperty("key", Base64.getEncoder().encodeToString(key));
		try {
			Files.createDirectories(file.getParent());
			try (Writer writer = Files.newBufferedWriter(file)) {
				properties.store(writer, null);
			}
		} catch (IOException e) {
			// kept in memory for this run
		}
		return new ComputerInfo(new ComputerId(id.getMostSignificantBits(), id.getLeastSignificantBits()), key);
	}
}
